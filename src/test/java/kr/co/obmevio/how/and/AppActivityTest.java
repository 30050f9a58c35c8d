package kr.co.obmevio.how.and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.utils.tools.DeviceInfo;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void launcherUnpacksTheGameDataAndStartsTheEngineWithItsView() throws Exception {
        // Empties the log so only this launch's calls are checked.
        EngineLog.take();
        AppActivity activity = Start.launch();

        assertTrue(new File(DeviceInfo.getOriginalDataDir(), "gamedata.txt").isFile());
        assertSame(activity.getRootLayout(), activity.glView.getParent());
        assertSame(activity.glView, activity.glSurfaceView);
        String engine = EngineLog.take();
        String paths = "GL2JNILib.setPaths(" + DeviceInfo.getOriginalDataDir() + ", " + DeviceInfo.getDocumentsDir() + ")\n";
        assertTrue(engine, engine.contains(paths));
        // The paths must reach the engine before init.
        assertTrue(engine, engine.indexOf(paths) < engine.indexOf("GL2JNILib.init()\n"));
    }
}
