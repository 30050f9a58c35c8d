package com.fenreDex;

import com.utils.tools.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import kr.co.obmevio.how.and.AppActivity;

/**
 * Static bridge between the native GL code and the Java activity and view.
 */
public class GL2JNILib {
    /**
     * Gives native code the data and documents directories; call this before anything that reads
     * files.
     */
    public static void setupPaths() {
        GL2JNILib.setPaths(DeviceInfo.getOriginalDataDir(), DeviceInfo.getDocumentsDir());
    }

    public static void createView() {
        // Needs AppActivity.instance to be set; the new view is stored there and added to the root
        // layout.
        AppActivity.instance.glView = new GL2JNIView(AppActivity.instance.getApplication(), false);
        AppActivity.instance.getRootLayout().addView(AppActivity.instance.glView);
    }
    /**
     * Defaults stay in use until setViewSettings changes them, for example from native code during
     * getViewSettings. GL2JNIView's config chooser reads them, in order, as
     * colour bits, minimum depth, minimum stencil, target coverage and the full-spec flag.
     */
    public static int colorBits = 16;
    public static int minDepth = 16;
    public static int minStencil = 0;
    public static int targetCoverage = 0;
    public static int fullSpec = 0;
    /**
     * Overwrites all five view settings at once; the values are stored without any check.
     */
    public static void setViewSettings(int colorBits, int minDepth, int minStencil, int targetCoverage, int fullSpec) {
        GL2JNILib.colorBits = colorBits;
        GL2JNILib.minDepth = minDepth;
        GL2JNILib.minStencil = minStencil;
        GL2JNILib.targetCoverage = targetCoverage;
        GL2JNILib.fullSpec = fullSpec;
    }

    /**
     * Native method; presumably it reports its values back through setViewSettings.
     */
    public static native void getViewSettings();

    public static native void setPaths(String dataPath, String extrasPath);
    public static native void init();
    public static native void initGL();
    public static native void step();
    public static native void stateChanged(boolean active);
    public static native void resize(int width, int height);
    public static native void touchEvent(int eventType, int x, int y, int id);

    public static native void setNumExtraContext(int num);
    public static native int getNumExtraContext();

    /**
     * Loads a class-path resource fully into memory; returns null if it is missing or an
     * IOException occurs.
     */
    public static byte[] getResource(String name) {
        try {
            // A single leading dot is removed, so ".x/y" is looked up as "x/y".
            if (name.startsWith("."))
                name = name.substring(1);
            InputStream in = GL2JNILib.class.getResourceAsStream(name);
            if (in == null)
                return null;
            DataInputStream st = new DataInputStream(in);

            // print adds no newline, so consecutive log lines run together.
            System.out.print("getResource " + name + ": " + st.available() + " bytes");

            // available() only tells what can be read without blocking (a compressed stream
            // tells 1), so the stream is read to its end.
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = st.read(buffer)) != -1; )
                data.write(buffer, 0, n);
            st.close();
            return data.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Needs AppActivity.instance and its glView to exist; the result is whatever the view returns.
     */
    public static boolean setCurrentContext(int id) {
        return AppActivity.instance.glView.setCurrentContext(id);
    }

    /**
     * Passes the accelerometer switch and rate unchanged to the activity.
     */
    public static void enableAccelerometer(boolean enable, float rate) {
        AppActivity.instance.enableAccelerometer(enable, rate);
    }
}
