package com.obmevio.android.record;

import static com.obmevio.android.Player.click;
import static com.obmevio.android.Player.idle;
import static com.obmevio.android.Player.openMenuEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Environment;
import android.os.IInterface;
import android.provider.Settings;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.record.service.ScreenRecordService;

import java.io.File;
import java.lang.reflect.Proxy;

import kr.co.obmevio.how.and.AppActivity;
import kr.co.obmevio.how.and.Start;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * Screen recording from the menu: overlay permission, runtime permissions and capture consent, as
 * the user answers them, then the recording service; a second tap stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    @Test
    public void recordingAsksInTurnThenRecordsInTheChosenFormatUntilTappedAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With overlay drawing off, the overlay permission screen is the first thing the record
        // button asks for.
        ShadowSettings.setCanDrawOverlays(false);
        AppActivity game = Start.launch();
        // This format must reach both the service and the recorder, and it gives the file its .3gp
        // ending.
        WGSDK.get().setVideoFormat(MediaRecorder.OutputFormat.THREE_GPP);
        openMenuEntry(game, R.string.wgstring_screen_record);
        click(game.findViewById(R.id.button_record));

        Intent overlay = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // The result code is CANCELED, yet the flow goes on, because the setting was switched on
        // before the result came back.
        shadowOf(game).receiveResult(overlay, Activity.RESULT_CANCELED, null);

        Intent permissions = shadowOf(game).getNextStartedActivityForResult().intent;
        String[] asked = permissions.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // The permissions are granted in the app first, so a permission check passes as well as
        // the result below.
        shadowOf(app).grantPermissions(asked);
        // There are two results of 0, PERMISSION_GRANTED, one for each name asked.
        shadowOf(game).receiveResult(permissions, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{0, 0}));

        Intent consent = shadowOf(game).getNextStartedActivityForResult().intent;
        // The consent result carries the binder from which the system builds the media projection.
        shadowOf(game).receiveResult(consent, Activity.RESULT_OK, new Intent()
                .putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, projectionToken()));
        idle();

        // The recording service starts only after consent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ScreenRecordService.class.getName(), started.getComponent().getClassName());
        // A default of -1 makes a missing extra fail the check.
        assertEquals(MediaRecorder.OutputFormat.THREE_GPP, started.getIntExtra("EXTRA_VIDEO_FORMAT", -1));
        // Flags 0 and start id 1 mark a first start.
        ServiceController<ScreenRecordService> service = Robolectric.buildService(ScreenRecordService.class, started)
                .create().startCommand(0, 1);
        // Robolectric's recorder writes no bytes: it is seen recording to its file in the chosen format
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(service.get(), "recorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.OutputFormat.THREE_GPP, recorder.getOutputFormat());
        File file = new File(recorder.getOutputPath());
        // The file goes under the app's external movies folder.
        assertEquals(game.getExternalFilesDir(Environment.DIRECTORY_MOVIES), file.getParentFile());
        assertTrue(file.getName().endsWith(".3gp"));

        // a second tap stops it, and the file is kept
        openMenuEntry(game, R.string.wgstring_screen_record);
        click(game.findViewById(R.id.button_record));
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(ScreenRecordService.class.getName(), stopped.getComponent().getClassName());
        // After the service is destroyed, the recorder is released and the toast names the kept
        // file.
        service.destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals(game.getString(R.string.wg_home_record_saved, file.getPath()), ShadowToast.getTextOfLatestToast());
    }

    /** The projection grant the system hands back with the user's consent. */
    private static Binder projectionToken() {
        // An AIDL Stub's asInterface asks queryLocalInterface first, so this proxy is used in
        // place of any remote call.
        return new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                Binder token = this;
                return (IInterface) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                        new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                            // Each method is answered by its return type: booleans get true, ints
                            // get 0 and anything else gets null, except the two named below.
                            switch (method.getReturnType().getName()) {
                                case "boolean":
                                    return true;
                                case "int":
                                    // applyVirtualDisplayFlags hands back the flags it was given,
                                    // unchanged.
                                    return method.getName().equals("applyVirtualDisplayFlags") ? args[0] : 0;
                                default:
                                    // asBinder returns the same binder the proxy was taken from.
                                    return method.getName().equals("asBinder") ? token : null;
                            }
                        });
            }
        };
    }
}
