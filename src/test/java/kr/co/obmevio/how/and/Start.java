package kr.co.obmevio.how.and;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obmevio.android.Player;
import com.obmevio.android.WGLoginActivity;
import com.obmevio.android.WGSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import sdkserver.SdkServer;

/**
 * Starts the game as the launcher does, under Robolectric with the stand-ins, and prints what the
 * screen shows (the login screen the game asks for) and what reached the engine (README "Start").
 * The tests use launch() too.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        AppActivity activity = launch();
        // Waits until the SDK has its settings, shown by a non-zero policy version, before
        // printing.
        Player.waitFor(() -> WGSDK.get().getPolicyVersion() != 0);
        System.out.println("== Screen (the login screen the game asked for, over the game)");
        // The activity the game started next is the login screen; it is built from that intent as
        // the device would.
        print(Robolectric.buildActivity(WGLoginActivity.class, shadowOf(activity).getNextStartedActivity()).setup()
                .get().getWindow().getDecorView(), "");
        System.out.println("== Engine");
        System.out.print(EngineLog.take());
        System.out.println("== SDK");
        System.out.println("WGSDK initialised: game " + WGSDK.get().getGameCode() + ", settings: policy version "
                + WGSDK.get().getPolicyVersion() + ", bulletin " + WGSDK.get().isBulletin() + " (version "
                + WGSDK.get().getBulletinVersion() + ")");
        for (SdkServer.Recorded request : SdkServer.shared().requests()) {
            System.out.println("server got " + request);
        }
    }

    /**
     * Starts the SDK server stand-in (once), then the manifest's launcher activity, and runs the
     * main looper until the engine has its view. Each start is a new process, as on a device: the
     * screens an earlier test left open keep their receivers in AndroidX's process-wide
     * LocalBroadcastManager (Robolectric resets only Android's statics), so a fresh one is made.
     */
    public static AppActivity launch() throws Exception {
        // Made once and reused by later launches.
        SdkServer.shared();
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        // The launcher comes from the manifest, not from this code; it must be an AppActivity for
        // the cast below.
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        AppActivity activity = (AppActivity) Robolectric.buildActivity(type, main).setup().get();
        // glView may still be null after setup(), so wait until it is set.
        Player.waitFor(() -> activity.glView != null);
        return activity;
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are left out together with their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id get no name.
        String id = view.getId() > 0 ? " @" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text
                + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
