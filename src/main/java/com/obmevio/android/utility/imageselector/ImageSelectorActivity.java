package com.obmevio.android.utility.imageselector;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.obmevio.android.utility.imageselector.config.SelectorConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Picks images with the system's picker (and camera, if asked), copies them to the cache and
 * returns their paths as "result".
 */
public class ImageSelectorActivity extends Activity {
    static final String EXTRA_CONFIG = "EXTRA_CONFIG";

    private SelectorConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the restore check, so a recreated activity still has the config when the
        // result arrives.
        config = (SelectorConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        // After recreation the picker is already open. Launching it again would stack a second
        // one.
        if (savedInstanceState != null) {
            return;
        }
        // EXTRA_ALLOW_MULTIPLE only asks the picker to allow several picks. A picker that allows
        // one answers through getData, which is handled below.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config.multiSelect);
        if (!config.showGif) {
            pick.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png", "image/webp"});
        }
        Intent chooser = Intent.createChooser(pick, config.title);
        if (config.showCamera) {
            // The camera is offered beside the pickers. Started without an output uri, it returns
            // a small bitmap in the "data" extra instead of a uri.
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        }
        // The only request this activity makes, so the result handler doesn't check the code.
        startActivityForResult(chooser, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ArrayList<String> paths = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            // Several picks come as ClipData. A single pick comes as getData, and the camera as
            // the "data" bitmap.
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    addCopy(paths, clip.getItemAt(i).getUri(), null);
                }
            } else {
                addCopy(paths, data.getData(), data.getParcelableExtra("data"));
            }
        }
        // A cancel, or every copy failing, reports RESULT_CANCELED, yet the "result" extra is
        // present either way.
        setResult(paths.isEmpty() ? RESULT_CANCELED : RESULT_OK, new Intent().putStringArrayListExtra("result", paths));
        finish();
    }

    /**
     * Copies a picked image (or the camera's bitmap) to a cache file, up to the maximum count.
     */
    private void addCopy(ArrayList<String> paths, Uri uri, Bitmap photo) {
        // Picks past maxCount are dropped without notice, so a maxCount of 0 or less returns none.
        if (paths.size() >= config.maxCount || (uri == null && photo == null)) {
            return;
        }
        // Copied into the app's own cache so the caller gets a plain file path instead of a
        // content uri.
        File file = new File(getCacheDir(), UUID.randomUUID() + ".jpg");
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                if (uri == null) {
                    photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } else {
                    InputStream in = getContentResolver().openInputStream(uri);
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                }
            } finally {
                out.close();
            }
            // Added only after the file is fully written and closed.
            paths.add(file.getPath());
        } catch (Exception e) {
            // Any failure, an unreadable uri included, removes the partial file and skips that
            // pick.
            file.delete();
        }
    }
}
