package com.obmevio.android.utility;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Permission, keyboard and context helpers.
 */
public final class SystemUtils {
    /**
     * Asked for together, but checkPermissions requests only those not yet granted.
     */
    private static final String[] RECORD_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private SystemUtils() {
    }

    /**
     * An empty array counts as not granted; the system sends empty results when a request is
     * interrupted.
     */
    public static boolean isAllGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return grantResults.length > 0;
    }

    /**
     * Asks, through the fragment, for the recording permissions not yet granted.
     *
     * @return true when all are granted already; false when a request was sent
     */
    public static boolean checkPermissions(Activity activity, Fragment fragment, int requestCode) {
        // Before Android 6.0 permissions are granted at install, so nothing is asked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : RECORD_PERMISSIONS) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // The answer goes to the fragment's onRequestPermissionsResult with requestCode, not to
        // the activity.
        fragment.requestPermissions(missing.toArray(new String[0]), requestCode);
        return false;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing happens when no view has focus, as the window token comes from the focused view.
        if (imm != null && activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * The SDK keeps no locale of its own, so the context's (the device's) locale stands.
     */
    public static Context wrapLocale(Context context) {
        return context;
    }
}
