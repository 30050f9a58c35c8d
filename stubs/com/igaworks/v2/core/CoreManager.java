// Stand-in for the ad SDK core (outside code, not served): runs posted work on the main thread
// and says whether in-app messages are allowed.
package com.igaworks.v2.core;

import android.os.Handler;
import android.os.Looper;

public class CoreManager {
	private static final CoreManager instance = new CoreManager();

	public boolean inAppAllowed = true;

	public static CoreManager getInstance() {
		return instance;
	}

	// Runs later on the main thread, never inside the call.
	public void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
