package com.obmevio.android.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Image files: loading, saving and shrinking.
 */
public final class ImageFileUtils {

    private ImageFileUtils() {
    }

    /**
     * Loads a file path, or else an asset of that name; null when neither exists.
     */
    public static Bitmap loadBitmap(Context context, String fileName) {
        // Null or "" returns null without looking at the assets.
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        // A file on disk wins over an asset of the same name. decodeFile still gives null for a
        // file that isn't an image.
        if (new File(fileName).exists()) {
            return BitmapFactory.decodeFile(fileName);
        }
        try {
            InputStream in = context.getAssets().open(fileName);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes the image bytes to a new file in the external cache (readable by the app shared to).
     */
    public static Uri saveImage(Context context, byte[] bytes) throws IOException {
        // getExternalCacheDir is null when external storage is unavailable, so the internal cache
        // is used then.
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        // A random name means no save overwrites an earlier one.
        File file = new File(dir, UUID.randomUUID() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
        return Uri.fromFile(file);
    }

    public static long getFileSize(File file) {
        // 0 when the file doesn't exist.
        return file.length();
    }

    /**
     * Saves a JPEG copy, halved in size until its longer side is at most 1920 pixels.
     *
     * @return the copy's path, or the original path when it cannot be read
     */
    public static String compressImage(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the dimensions into options; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubling keeps inSampleSize a power of two. E.g. 5000x3000: 5000/2 is 2500, still over
        // 1920; 5000/4 is 1250, so the size is 4 and the copy is 1250x750. An unreadable file
        // leaves the bounds at -1, so the loop stops at 1 and the decode below returns null.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1920) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        // Internal cache, random name, JPEG quality 80.
        File file = new File(context.getCacheDir(), UUID.randomUUID() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                out.close();
            }
            return file.getPath();
        } catch (IOException e) {
            // A write failure gives back the original path, the same as an unreadable image.
            return path;
        }
    }
}
