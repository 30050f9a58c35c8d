package com.utils.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.WindowManager;

import com.fenreDex.GL2JNILib;
import com.utils.network.CustomHttpConnection;

import kr.co.obmevio.how.and.AppActivity;
import kr.co.obmevio.how.and.EngineWait;
import kr.co.obmevio.how.and.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** What the engine asks of the system: pages, mail, clipboard, screen, sensor, settings, the app's life. */
@RunWith(RobolectricTestRunner.class)
public class SystemActionsTest {

	@Test
	public void opensPagesStoreMailAndClipboard() throws Exception {
		AppActivity activity = Start.launch();
		ShadowActivity shown = shadowOf(activity);
		CustomHttpConnection.openURL("example.com/news");
		EngineWait.expect();
		assertEquals("http://example.com/news", chosen(shown.getNextStartedActivity()).getDataString());

		CommonTools.OpenGooglePlayStore();
		// The store page opens directly, with no chooser.
		assertEquals("market://details?id=kr.co.obmevio.how.and", shown.getNextStartedActivity().getDataString());

		// No store app: the store page opens in a browser.
		Application app = RuntimeEnvironment.getApplication();
		// From here only intents with a registered activity start; only the chooser is registered,
		// so the market link has no app and falls back to the web page.
		shadowOf(app).checkActivities(true);
		ResolveInfo chooser = new ResolveInfo();
		chooser.activityInfo = new ActivityInfo();
		chooser.activityInfo.packageName = "android";
		chooser.activityInfo.name = "Chooser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
		CustomHttpConnection.openURL("market://details?id=x.y");
		EngineWait.expect();
		assertEquals("http://play.google.com/store/apps/details?id=x.y", chosen(shown.getNextStartedActivity()).getDataString());

		// true when the mail screen was started; subject and text are separate extras.
		assertTrue(CommonTools.sendMail("help@example.com", "Hi", "Text"));
		Intent mail = chosen(shown.getNextStartedActivity());
		assertArrayEquals(new String[] { "help@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Hi Text", mail.getStringExtra(Intent.EXTRA_SUBJECT) + " " + mail.getStringExtra(Intent.EXTRA_TEXT));

		// Called off the main thread, as the engine does; join, then wait for the clipboard write.
		Thread gl = new Thread(() -> CommonTools.AddToPasteboard("code 123"));
		gl.start();
		gl.join();
		EngineWait.expect();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("code 123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	private static Intent chosen(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void screenFrameRateSensorAndSettings() throws Exception {
		AppActivity activity = Start.launch();
		// true sets the keep-screen-on flag, false clears it.
		CommonTools.Gelib_DisableIdleTimer(true);
		EngineWait.expect();
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		CommonTools.Gelib_DisableIdleTimer(false);
		EngineWait.expect();
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The frame rate is 60 divided by the interval: 2 gives 30, 1 gives 60.
		CommonTools.SetFrameInterval(2);
		assertEquals(30, CommonTools.GetMaxFPS());
		CommonTools.SetFrameInterval(1);
		assertEquals(60, CommonTools.GetMaxFPS());

		ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
		// Without an accelerometer there is nothing to register; false unregisters the listener.
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		GL2JNILib.enableAccelerometer(true, 0.05f);
		assertEquals(1, sensors.getListeners().size());
		GL2JNILib.enableAccelerometer(false, 0);
		assertEquals(0, sensors.getListeners().size());

		// A missing key gives the string "null", not null.
		assertEquals("null", CommonTools.GetValueFromPlist("missing"));
	}

	@Test
	public void pauseResumeBackAndExitReachTheEngine() throws Exception {
		AppActivity activity = Start.launch();
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
		EngineWait.expect("CommonTools.callLuaOnPause()");
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(activity);
		EngineWait.expect("CommonTools.callLuaOnResume()");
		activity.onBackPressed();
		EngineWait.expect("CommonTools.callLuaPressBack()");

		// The exit is refused here, so the JVM lives on; the request is what the engine asked for.
		SecurityManager refuseExit = new SecurityManager() {
			// Left empty so every other check passes; only the exit is refused.
			@Override
			public void checkPermission(java.security.Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		};
		System.setSecurityManager(refuseExit);
		try {
			// Expected to ask for exit with status 0.
			CommonTools.ExitGame();
			fail("the game went on");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removed so later tests and the runner can exit normally.
			System.setSecurityManager(null);
		}
	}
}
