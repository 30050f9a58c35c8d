package com.hourgames;

import android.app.Application;
import android.content.Context;

/**
 * The game's Application: loads the native engine and keeps a shared context.
 */
public class GameApplication extends Application {
	public static GameApplication instance;
	public static Context context;

	static {
		try {
			// Runs once, when the class is first loaded, so the library is loaded before onCreate.
			System.loadLibrary("engine");
		} catch (UnsatisfiedLinkError e) {
			// Only the engine's native calls fail then; the rest of the app still runs.
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// instance and context stay null until onCreate has run.
		instance = this;
		context = getApplicationContext();
	}
}
