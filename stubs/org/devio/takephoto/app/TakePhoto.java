// Stand-in for the TakePhoto library (outside code, not served): asks the camera or the gallery for an image
// and hands it on compressed to a JPEG file in the cache dir.
package org.devio.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;

public class TakePhoto {
    public interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }

    static final int CAPTURE = 1801;
    static final int PICK = 1802;

    private final Activity activity;
    private final TakeResultListener listener;

    public TakePhoto(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * This takes no output Uri, unlike the TakePhoto library's onPickFromCapture(Uri), so the
     * photo comes back only as the camera's small bitmap.
     */
    public void onPickFromCapture() {
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAPTURE);
    }

    public void onPickFromGallery() {
        start(new Intent(Intent.ACTION_PICK).setType("image/*"), PICK);
    }

    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            listener.takeFail(null, e.toString());
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != CAPTURE && requestCode != PICK) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.takeCancel();
            return;
        }
        try {
            Bitmap bitmap;
            if (requestCode == CAPTURE) {
                // Without an output file the camera returns a small bitmap.
                bitmap = (Bitmap) data.getExtras().get("data");
            } else {
                InputStream in = activity.getContentResolver().openInputStream(data.getData());
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            }
            File file = new File(activity.getCacheDir(), "takephoto_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            listener.takeSuccess(new TResult(new TImage(file.getPath())));
        } catch (Exception e) {
            listener.takeFail(null, e.toString());
        }
    }
}
