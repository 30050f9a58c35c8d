package com.fenreDex;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.utils.tools.DeviceInfo;
import com.utils.tools.Logger;

import java.util.HashMap;
import java.util.StringTokenizer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class GL2JNIView extends GLSurfaceView {

	private static String logTag = "GL2JNIView";

	public GL2JNIView(Context context, boolean translucent)
	{
		super(context);

		// keep the EGL context (and the extra contexts created with it) alive across pauses
		setPreserveEGLContextOnPause(true);

		configure(translucent);
	}

	private void configure(boolean translucent)
	{
		if (translucent)
		{
			getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}

		setEGLContextFactory(new ContextFactory());
		setEGLWindowSurfaceFactory(new WindowSurfaceFactory());
		setEGLConfigChooser(new ConfigChooser());
		setRenderer(new NativeRenderer());
	}

	/******************************************************************************************************************
	 *  ontouch events
	 ******************************************************************************************************************/

	private static HashMap<String, Point> lastTouchPoints = new HashMap<String, Point>();

	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		// getActionMasked strips the pointer index, so pointer down and up events compare equal to
		// the constants below.
		int touchAction = event.getActionMasked();
		int numPoints = event.getPointerCount();
		long eventTime = event.getEventTime();

		if (touchAction == MotionEvent.ACTION_MOVE)
		{
			for (int i = 0; i < numPoints; i++)
			{
				// The +100 offset is applied on every path. Move, down and up events for one
				// pointer carry the same id, and the map key is that id as a string.
				int touchId = 100 + event.getPointerId(i);
				String touchIdString = "" + touchId;

				Point touchPoint = new Point((int) event.getX(i), (int) event.getY(i));

				Point lastTouchPoint = lastTouchPoints.get(touchIdString);

				float deltax = Math.abs(lastTouchPoint.x - touchPoint.x);
				float deltay = Math.abs(lastTouchPoint.y - touchPoint.y);

				lastTouchPoints.put(touchIdString, touchPoint);
				// Move events pass the ACTION_MOVE value through unchanged. Only down and up are
				// mapped to 1 and 0 below.
				GL2JNILib.touchEvent(touchAction, touchPoint.x, touchPoint.y, touchId);
			}
		}
		else if ((touchAction == MotionEvent.ACTION_DOWN) || 
				 (touchAction == MotionEvent.ACTION_POINTER_DOWN) ||
		         (touchAction == MotionEvent.ACTION_POINTER_UP) || 
		         (touchAction == MotionEvent.ACTION_UP))
		{
			// a touch event has a pointer id which remains stable across multiple events.
			String touchId = "" + (100 + event.getPointerId(event.getActionIndex()));

			// the native side gets 1 for a pointer going down and 0 for a pointer going up
			if ((touchAction == MotionEvent.ACTION_DOWN) || (touchAction == MotionEvent.ACTION_POINTER_DOWN))
			{
				touchAction = 1;
			}
			else
			{
				touchAction = 0;
			}

			// Only a pointer going down records its start point. An up leaves that pointer's last
			// entry in the map.
			if (touchAction == 1)
			{
				Point p = new Point((int) event.getX(event.getActionIndex()), (int) event.getY(event.getActionIndex()));

				lastTouchPoints.put(touchId, p);
			}

			float scale = Math.max(1.0f, DeviceInfo.getViewHeight() / DeviceInfo.screenHeight);

			float x = event.getX(event.getActionIndex());
			float y = event.getY(event.getActionIndex());
			int touchId2 = 100 + event.getPointerId(event.getActionIndex());
			GL2JNILib.touchEvent(touchAction, (int) (x), (int) (y), touchId2);
		}

		// Every event is consumed, including ones not forwarded such as ACTION_CANCEL, so the view
		// keeps receiving the rest of the gesture.
		return true;
    }
	

    // Forwards the renderer callbacks to the native library.
	private static class NativeRenderer implements GLSurfaceView.Renderer
	{
		@Override
		public void onDrawFrame(GL10 gl)
		{
			GL2JNILib.step();
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height)
		{
			GL2JNILib.resize(width, height);
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
    		// Paired with stateChanged(false) at the start of destroyContext.
    		GL2JNILib.stateChanged(true);
		}
	}

	/******************************************************************************************************************
	 * EGL context factory (main context plus optional extra shared contexts)
	 ******************************************************************************************************************/

    private class ContextFactory implements GLSurfaceView.EGLContextFactory
    {
        @Override
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) 
        {
        	Logger.logDebug(logTag, "creating OpenGL ES 2.0 context(s)");

        	checkEglError("Before eglCreateContext", egl);

        	// Requests an OpenGL ES 2 context. The same list is reused for every extra context, so
        	// all of them are ES 2.
        	int[] attribs2 = { GL2JNIView.contextClientVersionAttrib, 2, EGL10.EGL_NONE };

            EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attribs2);
           
            // These are stored before the extra contexts are set up, because the eglMakeCurrent
            // test below goes through GL2JNIView.this.egl and eglDisplay.
            eglDisplay = display;
            GL2JNIView.this.egl = egl;

            // see if we want more EGL contexts (separate native threads, each with their own context)
            int numExtraContexts = GL2JNILib.getNumExtraContext();
            
            // Extra contexts are only attempted when the main context exists and no EGL error was
            // reported.
            if (checkEglError("After eglCreateContext", egl) && context != null)
            {
	    		extraContexts = new EGLContext[numExtraContexts+1];
	    		extraSurfaces = new EGLSurface[numExtraContexts+1];
	    		
	    		extraContexts[0] = context;
	    		// Slot 0 pairs the main context with the window surface. createWindowSurface and
	    		// destroySurface keep this slot updated while the arrays exist.
	    		extraSurfaces[0] = windowSurface;
	    		
	    		// choose a config for the pbuffer surfaces of the extra contexts.
	    		// The zero values are filled in from the main config below so the extra contexts use the same format.
	            int[] configSpec = {
	            		EGL10.EGL_ALPHA_SIZE, 0,
	            		EGL10.EGL_RED_SIZE, 0,
	            		EGL10.EGL_GREEN_SIZE, 0,
	            		EGL10.EGL_BLUE_SIZE, 0,
	            		EGL10.EGL_DEPTH_SIZE, 0,
	            		EGL10.EGL_STENCIL_SIZE, 0,
	            		EGL10.EGL_RENDERABLE_TYPE, 0,
	            		EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
	            		EGL10.EGL_NONE
	            	};	    		
	    		
	    		int[] cfg = new int[1];
	    		// The 1x1 pbuffers only give each extra context a surface it can be made current
	    		// on.
	    		int[] pbufferAttribs = new int[] { EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE };

	    		// now fill in the un-filled values in configSpec with the values of 'config'
	    		int cfgi = 1;
	    		// Fills the zero values in order and stops at the first non-zero one, the
	    		// EGL_PBUFFER_BIT. Indices 1 to 13 are copied from the main config, and cfgi ends
	    		// at 15.
	    		while (configSpec[cfgi] == 0)
	    		{
		    		egl.eglGetConfigAttrib(display, config, configSpec[cfgi-1], cfg); 
		    		configSpec[cfgi] = cfg[0];
		    		cfgi += 2;
	    		}
	    		
	    		egl.eglChooseConfig(display, configSpec, null, 0, cfg); 
	    		EGLConfig extraConfig = null;
	    		
	    		// If the count fails or is zero, no extra contexts are created. The arrays are
	    		// later cut down to the single main slot.
	    		if (!checkEglError("After count config for extra", egl) || cfg[0] <= 0)
	    		{
	    			numExtraContexts = 0;
	    		}
	    		else
	    		{
	    			EGLConfig[] configs = new EGLConfig[cfg[0]];

    	    	    egl.eglChooseConfig(display, configSpec, configs, configs.length, cfg);
    				// The listing must return exactly as many configs as the count above.
    				if (!checkEglError("After choose config for extra", egl) || cfg[0] != configs.length)
    				{
    					throw new RuntimeException("something is terribly wrong");
    				}
    				
    				// index of the value of the last filled-in attribute; it is matched as a bit mask,
    				// the attributes before it must match exactly
    	    		int lastValueIndex = cfgi - 2; 

    				// With cfgi at 15, lastValueIndex is 13, which is the EGL_RENDERABLE_TYPE
    				// value. Alpha, red, green, blue, depth and stencil must equal the main
    				// config. The renderable type only needs one bit in common with it.
    				for (int ic = 0; ic < configs.length; ic++)
    				{
    					boolean goodCfg = true;
    		    		for (int it = 1; it < lastValueIndex; it+=2)
    					{
    						egl.eglGetConfigAttrib(display, configs[ic], configSpec[it-1], cfg); 
    						if (cfg[0] != configSpec[it])
    						{
    							// doesn't match the original config
    							goodCfg = false;
    							break;
    						}
    					}
    		    		if (goodCfg)
    		    		{
    		    			egl.eglGetConfigAttrib(display, configs[ic], configSpec[lastValueIndex-1], cfg);
    		    			if ((configSpec[lastValueIndex] & cfg[0]) != 0)
    		    			{
    		    				extraConfig = configs[ic];
    		    				break;
    		    			}
    		    		}
    				}
    				
    				if (extraConfig == null)
    				{
    					numExtraContexts = 0;
    				}
	    		}

	    		// now creates the extra PBuffer surfaces (one per extra context).
	    		// A failed attempt reduces the number of extra contexts and the same slot is tried again.
	    		EGLSurface eglSurface = null;
	    		for (int i = 0; i < numExtraContexts; )
	    		{
	    			boolean hadErrors = false;
	    			eglSurface = egl.eglCreatePbufferSurface(display, extraConfig, pbufferAttribs);
	    			if (!checkEglError("After eglCreatePbufferSurface for extra " + i, egl) || eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE)
	    			{
	    				hadErrors = true;
	    			}
	    			
	    			EGLContext eglContext = null;
	    			if (!hadErrors)
	    			{
		    			// Extra contexts use the main config and share objects with the main
		    			// context. Only their pbuffer surfaces use extraConfig.
		    			eglContext = egl.eglCreateContext(display, config, context, attribs2);
		    			if (!checkEglError("After eglCreateContext extra " + i, egl) || eglContext == null || eglContext == EGL10.EGL_NO_CONTEXT)
		    			{
		    				hadErrors = true;
		    			}
	    			}
	                
	                // make the extra context current once to check that it actually works
	    			boolean madeCurrent = false;
	    			if (!hadErrors)
	    			{
		                madeCurrent = GL2JNIView.this.egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
		                if (!checkEglError("After try eglMakeCurrent for extra " + i, egl) || !madeCurrent)
		                {
		    				hadErrors = true;
		                }
	    			}
	                
	                if (!hadErrors)
	                {
	                	// Slot 0 holds the main context, so extra context i goes into slot i+1.
	                	// The counter i advances only here. A failure shrinks numExtraContexts
	                	// instead, so the loop always ends.
	                	extraContexts[i+1] = eglContext;
	                	extraSurfaces[i+1] = eglSurface;
	                	i++;
	                }
	                else
	                {
	        			if (eglSurface != null)
	        			{
	        				egl.eglDestroySurface(display, eglSurface);
	                	}
	        			if (eglContext != null)
	        			{
	        				egl.eglDestroyContext(display, eglContext);
	                	}
	        			numExtraContexts--;
	    			}
	    		}

	    		// if we had an issue then make sure our 'extraContext' arrays are updated
	    		if (numExtraContexts != extraContexts.length-1)
	    		{
	    			// Slots were filled in order from 0, so keeping the first numExtraContexts+1
	    			// entries drops only the unused tail. The native side is then given the
	    			// reduced count.
	    			EGLContext[] newExtraContexts = new EGLContext[numExtraContexts+1];
	    			EGLSurface[] newExtraSurfaces = new EGLSurface[numExtraContexts+1];
	    			System.arraycopy(extraContexts, 0, newExtraContexts, 0, newExtraContexts.length);
	    			System.arraycopy(extraSurfaces, 0, newExtraSurfaces, 0, newExtraContexts.length);
	    			extraContexts = newExtraContexts;
	    			extraSurfaces = newExtraSurfaces;
	    			
					GL2JNILib.setNumExtraContext(numExtraContexts);
	    		}

	    		// release whichever context is current on this thread
	    		GL2JNIView.this.egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            }

            Logger.logDebug(logTag, String.format("created 1 main OpenGL ES 2.0 context and %d extra OpenGL ES 2.0 context(s)", numExtraContexts));
            
            return context;
        }
        
        @Override
		public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) 
        {
    		// The native side is told before any context is destroyed, while all of them still
    		// exist.
    		GL2JNILib.stateChanged(false);

    		// destroy any extra contexts we created (none when an EGL error stopped createContext
    		// before the arrays were made). Note the main context is destroyed below instead.
    		for (int i = 1; extraContexts != null && i < extraContexts.length; i++)
    		{
    			Logger.logDebug(logTag, String.format("destroying extra OpenGL ES 2.0 context number %d / %d", i, extraContexts.length-1));
    			// Only extra surfaces are destroyed here. The window surface in slot 0 belongs to
    			// WindowSurfaceFactory.
    			egl.eglDestroyContext(display, extraContexts[i]); 
    			egl.eglDestroySurface(display, extraSurfaces[i]);
    		}

            Logger.logDebug(logTag, "destroying main OpenGL ES 2.0 context");

            egl.eglDestroyContext(display, context); 

            // After this, setCurrentContext returns false at once because eglDisplay is null, and
            // the window surface factory no longer writes slot 0.
            extraContexts = null;
            extraSurfaces = null;

    		eglDisplay = null;
    		GL2JNIView.this.egl = null;

            Logger.logDebug(logTag, "Done destroying contexts");
        }
	}

    private EGLSurface windowSurface = null;
    private EGLDisplay eglDisplay = null;
    private EGLContext[] extraContexts = null;
    private EGLSurface[] extraSurfaces = null;

	private class WindowSurfaceFactory implements GLSurfaceView.EGLWindowSurfaceFactory 
	{
		@Override
	    public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) 
	    {
	        checkEglError("Before create window", egl);

	        EGLSurface result = egl.eglCreateWindowSurface(display, config, nativeWindow, null);
	        checkEglError("After create window", egl);

	        // Kept so that a later createContext can put the current window surface into slot 0.
	        windowSurface = result;
	        
	        if (extraSurfaces != null)
	        {
	        	// keep the main context's surface in sync with the window surface
	        	extraSurfaces[0] = result;
	        }
	        return result;
	    }
	
		@Override
	    public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) 
	    {
	        egl.eglDestroySurface(display, surface);
	        windowSurface = null;
	        
	        if (extraSurfaces != null)
	        {
	        	extraSurfaces[0] = null;
	        }
	    }
	}
	
	// used to allow users to switch out contexts (but they must have the same format)
	public boolean setCurrentContext(int index)
	{
		try
		{
			// eglDisplay is null before the first context is created and after destroyContext.
			if (this.eglDisplay == null)
			{
				return false;
			}
			else if (index < 0)
			{
				// release the current context
				return this.egl.eglMakeCurrent(this.eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			}
			else
			{		
		        // Index 0 is the main context on the window surface, and 1 to n are the extra
		        // contexts on their pbuffers. An out-of-range index throws, and the catch below
		        // turns that into false.
		        boolean result = this.egl.eglMakeCurrent(this.eglDisplay, extraSurfaces[index], extraSurfaces[index], extraContexts[index]);
		        checkEglError("setCurrentContext(" + index + ")", egl);
		        
		        if (!result)
		        {
		        	Logger.logError(logTag, "setCurrentContext(" + index + ") failed");
		        }
		        
		        return result;
			}
		}
		catch (Exception ex)
		{
			Logger.logError(logTag, "exception caught in setCurrentContext:");
		}
		
		return false;
	}

	/******************************************************************************************************************
	 * EGL config chooser
	 ******************************************************************************************************************/

    // request OpenGL ES2.0 config
    private static int es2RenderableType = 0x0004; // EGL_OPENGL_ES2_BIT
	private static int contextClientVersionAttrib = 0x3098; // EGL_CONTEXT_CLIENT_VERSION

	// Test for the appropriate extension at runtime before requesting this attribute.
	private static int coverageBuffersAttrib = 0x30E0; // EGL_COVERAGE_BUFFERS_NV
	private static int coverageSamplesAttrib = 0x30E1; // EGL_COVERAGE_SAMPLES_NV

	
    private static class ConfigChooser implements GLSurfaceView.EGLConfigChooser
    {
        protected int redSize;
        protected int greenSize;
        protected int blueSize;
        protected int alphaSize;

        protected int minDepth;         // minimum depth buffer size
        protected int minStencil;        // minimum stencil buffer size
        protected int targetCoverage;        // coverage (buffers * samples) to aim for

        private int[] attribValue = new int[1];
        

        private static int[] fullConfigSpec = new int[] { 
                EGL10.EGL_RED_SIZE, 4, 
                EGL10.EGL_GREEN_SIZE, 4, 
                EGL10.EGL_BLUE_SIZE, 4,
                EGL10.EGL_RENDERABLE_TYPE, es2RenderableType,
                depthEncodingAttrib, depthEncodingNonlinear,
                EGL10.EGL_NONE 
             };

        private static int[] minimalConfigSpec = new int[] { 
            EGL10.EGL_RED_SIZE, 4, 
            EGL10.EGL_GREEN_SIZE, 4, 
            EGL10.EGL_BLUE_SIZE, 4,
            EGL10.EGL_RENDERABLE_TYPE, es2RenderableType,
            EGL10.EGL_NONE 
         };

      
        /**
        * Find the config that best matches the following critera:
        * 1. Match the requested red, green, blue, alpha sizes
        * 2. Match or exceed the requested depth and stencil sizes
        * 3. Match the target coverage, or else come closest to it
        */
		@Override
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
		{
            GL2JNILib.initGL();
            GL2JNILib.getViewSettings();
            
            Logger.logDebug(logTag,"EGL Vendor" + egl.eglQueryString(display, EGL10.EGL_VENDOR));
            Logger.logDebug(logTag,"EGL Version: " + egl.eglQueryString(display, EGL10.EGL_VERSION));

            String extensions = egl.eglQueryString(display, EGL10.EGL_EXTENSIONS);

           	Logger.logDebug(logTag,"EGL Extensions:");
            StringTokenizer st = new StringTokenizer(extensions);
            
            boolean hasCoverageExtension = false;
            while (st.hasMoreTokens())
            {
            	String ext = st.nextToken();
           		Logger.logDebug(logTag,"\t" + ext);
           		if (ext.equals("EGL_NV_coverage_sample"))
           		{
           			hasCoverageExtension = true;
           		}
            }
            
            checkEglError("chooseConfig (init)", egl);

            // The color sizes come from GL2JNILib.colorBits. Any value other than 24 or 32 falls
            // back to 5/6/5 with no alpha.
            switch (GL2JNILib.colorBits)
            {
            case 24:
            	// RGB8
                redSize = 8;
                blueSize = 8;
                greenSize = 8;
                alphaSize = 0;
            	break;
            	
            case 32:
            	// RGBA8
                redSize = 8;
                blueSize = 8;
                greenSize = 8;
                alphaSize = 8;
            	break;
            	
            default:
            	// 16 bit color (RGB565)
                redSize = 5;
                blueSize = 5;
                greenSize = 6;
                alphaSize = 0;
            	break;
            }
            
        	// These GL2JNILib fields are read only after initGL and getViewSettings have run
        	// above.
        	minDepth = GL2JNILib.minDepth; 
        	minStencil = GL2JNILib.minStencil;
        	targetCoverage = GL2JNILib.targetCoverage;
        	boolean full = GL2JNILib.fullSpec == 1;
        	
        	// count the configs matching the full config spec
            int[] num_config = new int[1];
            egl.eglChooseConfig(display, fullConfigSpec, null, 0, num_config);            
            checkEglError("chooseConfig (get)", egl);

            int numConfigs = num_config[0];

            // The full spec adds the depth encoding attribute and is tried only when fullSpec is
            // 1. Otherwise, or when it matches nothing, the minimal spec is used. full is cleared
            // so the listing below uses the same spec that was counted.
            if (!full || numConfigs <= 0)
            	// check the minimal config spec
            {
            	full = false;
	            egl.eglChooseConfig(display, minimalConfigSpec, null, 0, num_config);            
	            checkEglError("chooseConfig (get)", egl);
	
	            numConfigs = num_config[0];
            }

            // Neither spec matched any config.
            if (numConfigs <= 0) 
            {
                throw new IllegalArgumentException("No configs match configSpec");
            }

            EGLConfig[] configs = new EGLConfig[numConfigs];
            if (full)
            {
            	egl.eglChooseConfig(display, fullConfigSpec, configs, numConfigs, num_config);
            }
            else
            {
            	egl.eglChooseConfig(display, minimalConfigSpec, configs, numConfigs, num_config);
            }
            checkEglError("chooseConfig (list)", egl);

            EGLConfig result = selectBestConfig(egl, display, configs, hasCoverageExtension);

            checkEglError("chooseConfig (end)", egl);
            return result;
        }

        public EGLConfig selectBestConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs, boolean hasCoverage)
        {
            EGLConfig[] matchedConfigs = new EGLConfig[configs.length];
            
            int possibleConfigCount = 0;

        	// filter on depth and stencil and get count of possible configs
            for (EGLConfig config : configs)
            {
                int d = getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
                int s = getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
                if ((d >= minDepth) && (s >= minStencil)) 
                {
                	// depth and stencil are at least what we want
                	
                	// check red, green, blue and alpha are what we want
                    int r = getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
                    int g = getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
                    int b = getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
                    int a = getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);

                    if ((r == redSize) && (g == greenSize) && (b == blueSize) && (a == alphaSize)) 
                    {
                		matchedConfigs[possibleConfigCount] = config;
                		possibleConfigCount++;
                    }
                }
            }
            
            // Returns null when no config has the exact color sizes and at least the minimum depth
            // and stencil. chooseConfig passes that null on unchanged.
            if (possibleConfigCount == 0)
            {
            	return null;
            }
            
            int minExtra = Integer.MAX_VALUE;
            EGLConfig bestConfig = matchedConfigs[0];
            for (int i = 0; i < possibleConfigCount; i++)
            {
            	EGLConfig config = matchedConfigs[i];
                
                // look for exact match
                int cov = 0;
                if (hasCoverage)
                {
                	int covBuffs = getConfigAttrib(egl, display, config, coverageBuffersAttrib, 0);
                	int samples = getConfigAttrib(egl, display, config, coverageSamplesAttrib, 0);
                	
                	cov = covBuffs * samples;
                }

                // An exact match ends the search at once. Otherwise the config with non-zero
                // coverage closest to the target wins, and ties keep the earlier one. With a
                // target of 4 and coverages 0, 2 and 8, the 2 is chosen. Without the coverage
                // extension every cov is 0, so the first matched config is returned.
                if (targetCoverage == cov)
                {
                	bestConfig = config;
                	break;
                }
                else if ((cov > 0) && (Math.abs(cov - targetCoverage) < minExtra))
                {
                	// this is closer to what we want so far
                	minExtra = Math.abs(cov - targetCoverage);
                	bestConfig = config;
                }
            }
            
            return bestConfig;
        }
        

        private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) 
        {
            // A failed query yields the default. With a default of 0, a failed depth or stencil
            // query fails any non-zero minimum.
            if (egl.eglGetConfigAttrib(display, config, attribute, attribValue)) 
            {
                return attribValue[0];
            }

            return defaultValue;
        }
        

        /**
         * Each key pairs with the name at the same index in configAttribNames. Both lists must
         * keep the same order and length.
         */
        private static final int[] configAttribKeys = 
        {
        		EGL10.EGL_BUFFER_SIZE,
        		EGL10.EGL_ALPHA_SIZE,
        		EGL10.EGL_BLUE_SIZE,
        		EGL10.EGL_GREEN_SIZE,
        		EGL10.EGL_RED_SIZE,
        		EGL10.EGL_DEPTH_SIZE,
        		EGL10.EGL_STENCIL_SIZE,
        		EGL10.EGL_CONFIG_CAVEAT,
        		EGL10.EGL_CONFIG_ID,
        		EGL10.EGL_LEVEL,
        		EGL10.EGL_MAX_PBUFFER_HEIGHT,
        		EGL10.EGL_MAX_PBUFFER_PIXELS,
        		EGL10.EGL_MAX_PBUFFER_WIDTH,
        		EGL10.EGL_NATIVE_RENDERABLE,
        		EGL10.EGL_NATIVE_VISUAL_ID,
        		EGL10.EGL_NATIVE_VISUAL_TYPE,
        		0x3030, // EGL_PRESERVED_RESOURCES
        		EGL10.EGL_SAMPLES,
        		EGL10.EGL_SAMPLE_BUFFERS,
        		EGL10.EGL_SURFACE_TYPE,
        		EGL10.EGL_TRANSPARENT_TYPE,
        		EGL10.EGL_TRANSPARENT_RED_VALUE,
        		EGL10.EGL_TRANSPARENT_GREEN_VALUE,
        		EGL10.EGL_TRANSPARENT_BLUE_VALUE,
        		0x3039, // EGL_BIND_TO_TEXTURE_RGB
        		0x303A, // EGL_BIND_TO_TEXTURE_RGBA
        		0x303B, // EGL_MIN_SWAP_INTERVAL
        		0x303C, // EGL_MAX_SWAP_INTERVAL
        		EGL10.EGL_LUMINANCE_SIZE,
        		EGL10.EGL_ALPHA_MASK_SIZE,
        		EGL10.EGL_COLOR_BUFFER_TYPE,
        		EGL10.EGL_RENDERABLE_TYPE,
        		0x3042, // EGL_CONFORMANT
                coverageBuffersAttrib,
                coverageSamplesAttrib,
        };
        
        private static final String[] configAttribNames = 
        {
        		"EGL_BUFFER_SIZE",
        		"EGL_ALPHA_SIZE",
        		"EGL_BLUE_SIZE",
        		"EGL_GREEN_SIZE",
        		"EGL_RED_SIZE",
        		"EGL_DEPTH_SIZE",
        		"EGL_STENCIL_SIZE",
        		"EGL_CONFIG_CAVEAT",
        		"EGL_CONFIG_ID",
        		"EGL_LEVEL",
        		"EGL_MAX_PBUFFER_HEIGHT",
        		"EGL_MAX_PBUFFER_PIXELS",
        		"EGL_MAX_PBUFFER_WIDTH",
        		"EGL_NATIVE_RENDERABLE",
        		"EGL_NATIVE_VISUAL_ID",
        		"EGL_NATIVE_VISUAL_TYPE",
        		"EGL_PRESERVED_RESOURCES",
        		"EGL_SAMPLES",
        		"EGL_SAMPLE_BUFFERS",
        		"EGL_SURFACE_TYPE",
        		"EGL_TRANSPARENT_TYPE",
        		"EGL_TRANSPARENT_RED_VALUE",
        		"EGL_TRANSPARENT_GREEN_VALUE",
        		"EGL_TRANSPARENT_BLUE_VALUE",
        		"EGL_BIND_TO_TEXTURE_RGB",
        		"EGL_BIND_TO_TEXTURE_RGBA",
        		"EGL_MIN_SWAP_INTERVAL",
        		"EGL_MAX_SWAP_INTERVAL",
        		"EGL_LUMINANCE_SIZE",
        		"EGL_ALPHA_MASK_SIZE",
        		"EGL_COLOR_BUFFER_TYPE",
        		"EGL_RENDERABLE_TYPE",
        		"EGL_CONFORMANT",
                "EGL_COVERAGE_BUFFERS_NV",
                "EGL_COVERAGE_SAMPLES_NV",
        };
}
	
    private static int eglErrorCount = 0;

    // Always log errors as they may be something we can't recover from.
    // Need to be careful about how many of these we log.
    private static boolean checkEglError(String prompt, EGL10 egl) 
    {
    	boolean success = true;
    	
    	// Errors are drained only while the counter is 0. After 101 errors in one call it returns
    	// true with the counter still set. The next call then skips the check, resets the counter
    	// and reports success.
    	if (eglErrorCount == 0)
    	{
    		int error;
    		while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) 
    		{
            	Logger.logError(logTag, String.format("%s: EGL error: 0x%x", prompt, error));
        
        		success = false;
        		eglErrorCount++;

        		if (eglErrorCount > 100)
        		{
        			// the counter stays set, so the next call skips the error check
        			Logger.logError(logTag, "eglGetError() bug detected! Further calls will be ignored (forced success)");
        			return true;
        		}
    		}
    	}
    	
    	// Every other path resets the counter, so it only counts errors within a single call.
    	eglErrorCount = 0;

    	return success;
    }

	private static int depthEncodingAttrib = 0x30E2; // EGL_DEPTH_ENCODING_NV
	private static int depthEncodingNonlinear = 0x30E3; // EGL_DEPTH_ENCODING_NONLINEAR_NV
	
	private EGL10 egl = null; 
}
