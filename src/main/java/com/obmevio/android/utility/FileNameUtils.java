package com.obmevio.android.utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File name and file content helpers.
 */
public final class FileNameUtils {

    private FileNameUtils() {
    }

    /**
     * The text after the last dot, or "" when there is none.
     */
    public static String getExtension(String fileName) {
        // Null gives "". The last dot wins: "a.tar.gz" gives "gz", and a name ending in a dot
        // gives "".
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    public static String removeExtension(String fileName) {
        // Expects a non-null name. "a.tar.gz" gives "a.tar", and a name without a dot comes back
        // unchanged.
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }

    public static String readFile(File file) throws IOException {
        // The stream is closed in finally, even when reading throws.
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Decoding waits until every byte is collected, so a UTF-8 character split across two
            // buffers stays whole.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
