package kr.co.obmevio.how.and;

import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.fenreDex.GL2JNILib;
import com.fenreDex.GL2JNIView;
import com.obmevio.android.WGSDK;
import com.obmevio.android.billing.BeforePurchaseCallback;
import com.obmevio.android.billing.PurchaseCallback;
import com.obmevio.android.billing.PurchaseEx;
import com.obmevio.android.event.EventError;
import com.utils.input.TextInput;
import com.utils.localnotification.NotificationHelper;
import com.utils.network.CustomHttpConnection;
import com.utils.network.NetTools;
import com.utils.store.GEStoreUtils;
import com.utils.tools.CommonTools;
import com.utils.tools.DataTools;
import com.utils.tools.DeviceInfo;
import com.utils.uploadpic.BaseTakePhotoActivity;
import com.utils.video.MovieEngine;
import com.utils.video.SoundEngine;
import com.utils.view.CustomRelativeLayout;
import com.utils.view.WebViewTools;

import java.util.List;

/**
 * The game's activity: unpacks the game data when the app version changed, then starts the
 * engine and hosts its GL view in the root layout.
 */
public class AppActivity extends BaseTakePhotoActivity {
	/**
	 * Set in onCreate to the latest activity. isCharging reads it, so it is null before the first
	 * onCreate.
	 */
	public static AppActivity instance;
	// Main-looper handler: game data unpack (8000-8003) and keep screen on (8004/8005).
	public static Handler handler;
	// Request code of the SDK's login screen.
	public static final int LOGIN_REQUEST = 9001;
	/**
	 * Set in onAttachedToWindow on Android 9 and later. Below that, hasNotch stays false and
	 * notchHeight stays 0.
	 */
	public static boolean hasNotch;
	public static int notchHeight;

	public GL2JNIView glView;
	// The same view as glView, under the name some callers use.
	public GL2JNIView glSurfaceView;
	// Posts for the game thread run on the main looper (the GL thread has no looper).
	public Handler gameThread;

	private CustomRelativeLayout rootLayout;
	private TextView unzipText;
	private SensorEventListener accelerometerListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Made again on every onCreate, so messages reach the current activity.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				onGameMessage(msg);
			}
		};
		// The same handler: posts run on the main thread, not on the GL thread.
		gameThread = handler;

		setContentView(R.layout.activity_app);
		rootLayout = findViewById(R.id.gameLayout);
		unzipText = findViewById(R.id.unzipText);
		// Must come before the listeners below and before the posted login.
		WGSDK.init(this, getString(R.string.wgsdk_game_code), getString(R.string.wgsdk_game_secret),
				getString(R.string.wgsdk_web_client_id), getString(R.string.wgsdk_line_channel_id),
				getResources().getInteger(R.integer.wgsdk_store_mode), getString(R.string.wgsdk_store_key));
		// The SDK's purchases: the server's check of each, the others and the consume results are logged.
		WGSDK.get().setPurchaseCallback(new PurchaseCallback() {
			@Override
			public void onLogPurchase(EventError error, PurchaseEx purchase) {
				Log.i("AppActivity", "purchase " + (error == null ? "verified: " : error.getMessage() + ": ") + purchase);
			}
		});
		WGSDK.get().setBeforePurchaseCallback(new BeforePurchaseCallback() {
			@Override
			public void onPurchasesUpdated(int responseCode, List<PurchaseEx> purchases) {
				Log.i("AppActivity", "purchases updated (" + responseCode + "): " + purchases);
			}

			@Override
			public void onConsumeFinished(int responseCode, PurchaseEx purchase) {
				Log.i("AppActivity", "consumed (" + responseCode + "): " + purchase);
			}
		});
		// The game takes the bound account as it is and answers gift codes with the code and character.
		WGSDK.get().setBindAccountListener((oldAccountId, newPlatformUid, accessToken, result) -> result.setBindResult(true));
		// The gift answer is the wg_menu_gift_result text filled with the gift code and role name.
		WGSDK.get().setGiftClickListener(gift -> gift.setResult(getString(R.string.wg_menu_gift_result, gift.getGiftCode(), gift.getRoleName())));
		// Home sends the task to the back; the activity isn't finished.
		WGSDK.get().setHomeClickListener(() -> moveTaskToBack(true));
		// The cafe button opens PlugHost on this activity.
		WGSDK.get().setCafeClickListener(() -> com.naver.glink.android.sdk.PlugHost.open(AppActivity.this));
		// Asked for once the game has resumed: a login asked for before, the SDK starts again on
		// that resume. No background image: the login screen's own colour shows.
		handler.post(new Runnable() {
			@Override
			public void run() {
				WGSDK.get().login("", LOGIN_REQUEST);
			}
		});
		rootLayout.setImeBackKeyListener(new CustomRelativeLayout.ImeBackKeyListener() {
			@Override
			public void onImeBackKey() {
				// With the keyboard closed, TextInput's layout listener ends the editing.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
			}
		});

		// Both branches end in startEngine: directly, or through message 8003 once unpacking is
		// done.
		DeviceInfo.init();
		DataTools.initUserLanguage();
		if (DataTools.isVersionUpdated()) {
			DataTools.unzipGameData();
		} else {
			startEngine();
		}
	}

	private void onGameMessage(Message msg) {
		switch (msg.what) {
		case 8000:
			// Unpacking started: progress 0.
			unzipText.setText(getString(R.string.unzip_progress, 0));
			break;
		case 8001:
			// The failure text stays and the engine is never started.
			unzipText.setText(R.string.unzip_failed);
			break;
		case 8002:
			// arg1 is the progress value put into unzip_progress.
			unzipText.setText(getString(R.string.unzip_progress, msg.arg1));
			break;
		case 8003:
			// Unpacking done: the text goes away and the engine starts.
			unzipText.setVisibility(View.GONE);
			startEngine();
			break;
		case 8004:
			// 8004 and 8005 turn keep-screen-on for this window on and off.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			break;
		case 8005:
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			break;
		}
	}

	/**
	 * Starts the engine once the root layout has its size, which the GL view and the movie player
	 * take their sizes from.
	 */
	private void startEngine() {
		rootLayout.post(new Runnable() {
			@Override
			public void run() {
				// The Java helpers are set up before GL2JNILib.init and createView.
				GL2JNILib.setupPaths();
				CommonTools.init();
				TextInput.init();
				CustomHttpConnection.init();
				NetTools.initNative();
				NotificationHelper.init();
				// Local notifications are restored once per engine start.
				NotificationHelper.restoreAllLocalPush(AppActivity.this);
				GEStoreUtils.init();
				SoundEngine.initSound();
				MovieEngine.initMovie();
				GL2JNILib.init();
				GL2JNILib.createView();
				// Takes glView's value at this moment. A later change to glView doesn't carry
				// over.
				glSurfaceView = glView;
			}
		});
	}

	public CustomRelativeLayout getRootLayout() {
		return rootLayout;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// The root insets exist only once the view is attached, hence this callback. A null
			// cutout means none.
			WindowInsets insets = getWindow().getDecorView().getRootWindowInsets();
			DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
			hasNotch = cutout != null;
			// Top inset of the cutout, in pixels.
			notchHeight = hasNotch ? cutout.getSafeInsetTop() : 0;
		}
	}

	public static boolean isCharging() {
		// With a null receiver, registerReceiver registers nothing and returns the last sticky
		// battery intent. It may be null, read here as status -1.
		Intent battery = instance.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int status = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		// A full battery counts as charging.
		return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
	}

	/**
	 * Switches the accelerometer on at the given interval in seconds, or off. The engine reads no
	 * values through Java, so the activity only keeps the sensor running.
	 */
	public void enableAccelerometer(boolean enable, float rate) {
		SensorManager sensors = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Any earlier listener is removed first, so repeated calls never stack, and disabling
		// removes it.
		if (accelerometerListener != null) {
			sensors.unregisterListener(accelerometerListener);
			accelerometerListener = null;
		}
		if (enable) {
			accelerometerListener = new SensorEventListener() {
				@Override
				public void onSensorChanged(SensorEvent event) {
				}

				@Override
				public void onAccuracyChanged(Sensor sensor, int accuracy) {
				}
			};
			// The rate goes from seconds to microseconds: 0.02 gives 20000, or 50 readings a
			// second.
			sensors.registerListener(accelerometerListener, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					(int) (rate * 1000000));
		}
	}

	public void requestPermission(String permission) {
		// Request code 0 for every permission.
		ActivityCompat.requestPermissions(this, new String[] { permission }, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// glView is null until the engine starts, so resume and pause leave the engine alone
		// before then. Pause runs in reverse order.
		if (glView != null) {
			glView.onResume();
			CommonTools.onResume();
		}
	}

	@Override
	protected void onPause() {
		if (glView != null) {
			CommonTools.onPause();
			glView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// An open web view takes back first. Before the engine starts, back acts normally.
		if (WebViewTools.handleBackPressed()) {
			return;
		}
		if (glView == null) {
			super.onBackPressed();
			return;
		}
		// Once the engine runs, back goes to the game's Lua on the GL thread and the activity
		// isn't finished here.
		glView.queueEvent(new Runnable() {
			@Override
			public void run() {
				CommonTools.callLuaPressBack();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to both the store and the SDK.
		GEStoreUtils.onActivityResult(requestCode, resultCode, data);
		WGSDK.get().onActivityResult(requestCode, resultCode, data);
		// Logged in: the SDK's floating ball (its menu) goes over the game.
		if (requestCode == LOGIN_REQUEST && resultCode == RESULT_OK && data.hasExtra("response")) {
			WGSDK.get().addWidget("left_center");
		}
	}

	@Override
	protected void onDestroy() {
		// Teardown runs only when the engine was started. super.onDestroy comes last.
		if (glView != null) {
			MovieEngine.releaseMovie();
			SoundEngine.releaseAll();
			TextInput.destroy();
			CustomHttpConnection.release();
			NetTools.releaseAsync();
			NotificationHelper.releaseOnGameThread();
			GEStoreUtils.shutdown();
			CommonTools.release();
			DeviceInfo.release();
			DataTools.clearPrefs();
		}
		super.onDestroy();
	}
}
