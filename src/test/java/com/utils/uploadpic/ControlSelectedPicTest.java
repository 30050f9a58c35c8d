package com.utils.uploadpic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.PopupWindow;

import com.utils.tools.CommonTools;

import java.io.File;
import java.io.FileOutputStream;

import kr.co.obmevio.how.and.AppActivity;
import kr.co.obmevio.how.and.GlThread;
import kr.co.obmevio.how.and.R;
import kr.co.obmevio.how.and.Start;

import org.junit.Test;
import org.devio.takephoto.model.TResult;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControlSelectedPicTest {

    @Test
    public void photoFromCameraOrGalleryReachesTheEngineAsPng() throws Exception {
        AppActivity activity = Start.launch();
        // Empties the log first, so the matches below see only what the uploads sent.
        GlThread.engine();
        PopupWindow popup = open(activity);
        assertEquals(activity.getString(R.string.fromPhoto), button(popup, R.id.takePhotoBtn).getText().toString());
        assertEquals(activity.getString(R.string.fromPicture), button(popup, R.id.pickPhotoBtn).getText().toString());
        button(popup, R.id.cancelBtn).performClick();
        assertFalse(popup.isShowing());

        // Cancel closed the popup, so it is opened again for each button.
        button(open(activity), R.id.takePhotoBtn).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The camera answers with a 40x30 bitmap in the "data" extra, the thumbnail form of
        // ACTION_IMAGE_CAPTURE.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // matches() needs the whole log to be this one line, so the picture reached the engine
        // once and as PNG, whatever its size; engine() also empties the log for the next check.
        assertTrue(GlThread.engine().matches("CommonTools.UploadCustomizedPortrait\\(\\d+ bytes, PNG\\)\n"));

        // The picked file is JPEG, so the PNG in the log shows the picture is converted before it
        // reaches the engine.
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        button(open(activity), R.id.pickPhotoBtn).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(GlThread.engine().matches("CommonTools.UploadCustomizedPortrait\\(\\d+ bytes, PNG\\)\n"));
    }

    @Test
    public void photoResultReachesTheScreenThatAskedAfterAnotherWasCreated() {
        Activity first = Robolectric.buildActivity(BaseTakePhotoActivity.class).create().get();
        TResult[] got = new TResult[1];
        BaseTakePhotoActivity.takePhotoUtil.takePhoto(TakePhotoUtil.Select_type.PICK_BY_TAKE, new TakePhotoUtil.SimpleTakePhotoListener() {
            @Override
            public void takeSuccess(TResult result) {
                got[0] = result;
            }
        });
        // A second screen is created after the request and before the result; the listener of the
        // first must still be called.
        Robolectric.buildActivity(BaseTakePhotoActivity.class).create();
        Intent camera = shadowOf(first).getNextStartedActivityForResult().intent;
        shadowOf(first).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888)));
        assertNotNull(got[0]);
    }

    private static PopupWindow open(AppActivity activity) throws Exception {
        GlThread.call(() -> { CommonTools.OpenUploadPic(); return null; });
        // call() has run the main looper, so the latest popup is the one OpenUploadPic showed.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    private static Button button(PopupWindow popup, int id) {
        return (Button) popup.getContentView().findViewById(id);
    }
}
