// Stand-in for the EasyProtector library (outside code, not served): the multi-instance check. The first
// instance holds a local server socket named after the given text; a second instance finds the name in use.
package com.lahm.library;

import android.net.LocalServerSocket;

import java.io.IOException;

public class f {
    /** Told what the check found. */
    public interface Callback {
        void a(String info);
    }

    private static final f INSTANCE = new f();
    private LocalServerSocket socket;

    public static f a() {
        return INSTANCE;
    }

    public synchronized boolean a(String uniqueMsg, Callback callback) {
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
                callback.a(e.toString());
            }
            return taken;
        }
    }
}
