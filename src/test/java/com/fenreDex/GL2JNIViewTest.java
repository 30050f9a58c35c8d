package com.fenreDex;

import static org.junit.Assert.assertEquals;

import android.opengl.GLSurfaceView;

import java.lang.reflect.Constructor;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import kr.co.obmevio.how.and.EngineLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GL2JNIViewTest {

	@Test
	public void contextWithoutExtraContextsIsDestroyed() throws Exception {
		GL2JNIView view = new GL2JNIView(RuntimeEnvironment.getApplication(), false);
		// ContextFactory is a private inner class. Its constructor takes the enclosing GL2JNIView,
		// so it is opened by reflection with the view passed in.
		Constructor<?> make = Class.forName("com.fenreDex.GL2JNIView$ContextFactory").getDeclaredConstructor(GL2JNIView.class);
		make.setAccessible(true);
		GLSurfaceView.EGLContextFactory factory = (GLSurfaceView.EGLContextFactory) make.newInstance(view);
		final StringBuilder calls = new StringBuilder();
		// Only eglDestroyContext is recorded. Each call adds its name and a space, so the
		// assertion also counts the calls.
		EGL10 egl = new NoEgl() {
			@Override
			public boolean eglDestroyContext(EGLDisplay d, EGLContext c) {
				calls.append("eglDestroyContext ");
				return true;
			}
		};
		// As after a main context that had an EGL error: no extra contexts were set up. (No EGLContext can be
		// made here, nor EGL10's constants read: their classes need the platform's EGL library.)
		EngineLog.take();
		// A null display and context stand for a main context that was never made.
		factory.destroyContext(egl, null, null);
		// Exactly one eglDestroyContext call, and no other EGL call is recorded.
		assertEquals("eglDestroyContext ", calls.toString());
		// take() returns the lines written since the last take(). Here that is the single state
		// change to false.
		assertEquals("GL2JNILib.stateChanged(false)\n", EngineLog.take());
	}

	// An EGL that does nothing; a Proxy would set up EGL10's constants.
	private static class NoEgl implements EGL10 {
		public boolean eglChooseConfig(EGLDisplay d, int[] a, EGLConfig[] c, int n, int[] v) { return false; }
		public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
		public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
		public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
		public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
		public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
		public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
		public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int a, int[] v) { return false; }
		public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int n, int[] v) { return false; }
		public EGLContext eglGetCurrentContext() { return null; }
		public EGLDisplay eglGetCurrentDisplay() { return null; }
		public EGLSurface eglGetCurrentSurface(int r) { return null; }
		public EGLDisplay eglGetDisplay(Object d) { return null; }
		/**
		 * EGL_SUCCESS is an int constant that the compiler inlines, so no EGL10 field is read at
		 * run time.
		 */
		public int eglGetError() { return EGL10.EGL_SUCCESS; }
		public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
		public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return false; }
		public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
		public String eglQueryString(EGLDisplay d, int n) { return null; }
		public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
		public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
		public boolean eglTerminate(EGLDisplay d) { return false; }
		public boolean eglReleaseThread() { return false; }
		public boolean eglWaitGL() { return false; }
		public boolean eglWaitNative(int e, Object b) { return false; }
	}
}
