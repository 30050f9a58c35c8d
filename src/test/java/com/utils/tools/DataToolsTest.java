package com.utils.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kr.co.obmevio.how.and.AppActivity;
import kr.co.obmevio.how.and.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The game data unpack at start: what the player sees, and where the data goes. */
@RunWith(RobolectricTestRunner.class)
public class DataToolsTest {

	@Test
	public void newVersionUnpacksTheGameDataOnceWithProgress() throws Exception {
		// A new process on a device whose removable storage is out: the dirs are found again, in the files dir.
		ReflectionHelpers.setStaticField(DeviceInfo.class, "storageDir", null);
		// Removable storage that is unmounted: the storage dir must be the files dir.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
		Application app = RuntimeEnvironment.getApplication();
		File data = new File(app.getFilesDir(), "AppOriginalData");
		data.mkdirs();
		// The unpack must remove "old" and keep "save.txt".
		assertTrue(new File(data, "old").createNewFile());
		assertTrue(new File(data, "save.txt").createNewFile());

		List<String> shown = new ArrayList<>();
		AppActivity first = start(shown, true);
		// The first text is 0% progress, some later text is 1%, and the text is hidden last.
		assertEquals(app.getString(R.string.unzip_progress, 0), shown.get(0));
		assertTrue(shown.toString(), shown.contains(app.getString(R.string.unzip_progress, 1)));
		assertEquals("gone", shown.get(shown.size() - 1));
		assertEquals(app.getFilesDir().getPath(), DeviceInfo.getStorageDir());
		assertTrue(new File(data, "gamedata.txt").isFile());
		assertFalse(new File(data, "old").exists());
		assertTrue(new File(data, "save.txt").exists());

		// The same version again: no unpack message, the engine starts at once.
		assertTrue(new File(data, "gamedata.txt").delete());
		// gamedata.txt was deleted, so its staying absent shows no second unpack happened.
		AppActivity second = start(shown, false);
		// A new activity whose unpack text was never set.
		assertTrue(second != first && ((TextView) second.findViewById(R.id.unzipText)).getText().length() == 0);
		assertFalse(new File(data, "gamedata.txt").exists());
	}

	// Creates the activity; while the data unpacks, runs the main looper one message at a time, noting each
	// change of the unpack text until it is hidden ("gone"); then shows the activity, which starts the engine.
	private static AppActivity start(List<String> shown, boolean unpacks) throws InterruptedException {
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).create();
		TextView text = controller.get().findViewById(R.id.unzipText);
		String last = "";
		// The unpack must end within 10 seconds.
		long deadline = System.currentTimeMillis() + 10000;
		while (unpacks && !last.equals("gone")) {
			assertTrue(System.currentTimeMillis() < deadline);
			// The looper is idle while the unpack works elsewhere; sleep briefly rather than spin.
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(5);
				continue;
			}
			// One task at a time, so every text change is seen; idling the looper would skip the
			// steps between.
			shadowOf(Looper.getMainLooper()).runOneTask();
			String now = text.getVisibility() == View.GONE ? "gone" : text.getText().toString();
			if (!now.equals(last)) {
				shown.add(last = now);
			}
		}
		// Only after this is glView expected to be set.
		controller.start().resume().visible();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(controller.get().glView);
		return controller.get();
	}
}
