// Stand-in for the EasyProtector library (outside code, not served): the multi-instance check. The first
// instance holds a local server socket named after the given text; a second instance finds the name in use.
package com.lahm.library;

import android.net.LocalServerSocket;

import java.io.IOException;

public class VirtualApkCheckUtil {
    private static final VirtualApkCheckUtil INSTANCE = new VirtualApkCheckUtil();
    private LocalServerSocket socket;

    public static VirtualApkCheckUtil getSingleInstance() {
        return INSTANCE;
    }

    public synchronized boolean checkByCreateLocalServerSocket(String uniqueMsg, VirtualCheckCallback callback) {
        if (socket != null) {
            return false;
        }
        try {
            socket = new LocalServerSocket(uniqueMsg);
            return false;
        } catch (IOException e) {
            // Only a name that another instance holds counts; a host without local sockets has none.
            boolean taken = String.valueOf(e.getMessage()).contains("in use");
            if (taken && callback != null) {
                callback.findSuspect();
            }
            return taken;
        }
    }
}
