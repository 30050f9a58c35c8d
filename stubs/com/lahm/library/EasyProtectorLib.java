// Stand-in for the EasyProtector library (outside code, not served): the emulator check, from the build
// properties that emulators are known by.
package com.lahm.library;

import android.content.Context;
import android.os.Build;

public class EasyProtectorLib {
    public static boolean checkIsRunningInEmulator(Context context, EmulatorCheckCallback callback) {
        String build = (Build.FINGERPRINT + " " + Build.MODEL + " " + Build.HARDWARE + " " + Build.PRODUCT).toLowerCase();
        boolean emulator = build.contains("generic") || build.contains("emulator") || build.contains("goldfish")
                || build.contains("ranchu") || build.contains("vbox") || build.contains("sdk_gphone");
        if (callback != null) {
            callback.findEmulator(build);
        }
        return emulator;
    }
}
