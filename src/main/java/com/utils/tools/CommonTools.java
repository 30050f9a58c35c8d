/*
 * Collects static helpers that native game code calls for device data, network state, web views,
 * alerts, clipboard, mail and app lifecycle, plus native callbacks into the script layer. Device
 * values come from DeviceInfo and CommonSDK. UI work is posted with runOnUiThread, and calls back
 * into native code are queued on the GL view's thread. showAlertView and the web view methods
 * block the caller on a shared lock until the UI thread sets webviewReady, so the create and alert
 * calls return only after their dialog or view has been opened.
 */
package com.utils.tools;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.utils.localnotification.NotificationHelper;
import com.utils.sdk.CommonSDK;
import com.utils.uploadpic.ControlSelectedPic;
import com.utils.video.SoundController;
import com.utils.view.CustomAlertDialog;
import com.utils.view.WebViewTools;

import kr.co.obmevio.how.and.AppActivity;
import kr.co.obmevio.how.and.GameSdkState;
import kr.co.obmevio.how.and.R;

public class CommonTools {
	public static void init() {
		initJNI();
	}

	private static native void initJNI();

	/**
	 * Monitor shared by the alert and web view methods: the UI task and the waiting caller both
	 * synchronize on it to hand over webviewReady.
	 */
	private static String lock = "";
	/**
	 * Set true by the UI task once a dialog or web view is open; the waiting loops read it under
	 * the lock, so a notify sent before the caller starts waiting is not missed.
	 */
	private static volatile boolean webviewReady;

	public static String Gelib_GetAppVersion() {
		return DeviceInfo.getVersionName();
	}

	public static String Gelib_GetAppVersionCode() {
		return String.valueOf(DeviceInfo.getVersionCode());
	}

	public static String Gelib_SysTimeZone() {
		return DeviceInfo.getTimeZone();
	}

	public static String getUDID() {
		return DeviceInfo.getDeviceHash();
	}

	public static String getDeviceToken() {
		return CommonSDK.GetPushToken();
	}

	public static String getSDKUseID() {
		return DeviceInfo.getAndroidId();
	}

	public static String getDeviceID() {
		return DeviceInfo.getDeviceId();
	}

	public static String getMacAddress() {
		return DeviceInfo.getSerial();
	}

	public static String getGoogleADID() {
		return CommonSDK.GetGoogleADID();
	}

	/**
	 * Scales the vertical dpi by 6/132 and truncates toward zero: with ydpi 264 this gives
	 * 264*6/132 = 12 pixels.
	 */
	public static int getDragPixes() {
		DisplayMetrics metrics = new DisplayMetrics();
		AppActivity.instance.getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		return (int) (metrics.ydpi * 6 / 132);
	}

	public static String Gelib_SysAPPName() {
		return DeviceInfo.getAppName();
	}

	public static String Gelib_SysLanguage() {
		return DeviceInfo.getLanguage();
	}

	public static String Gelib_SysCountry() {
		return DeviceInfo.getCountry();
	}

	public static String Gelib_AppBundleIdentifier() {
		return DeviceInfo.getPackageName();
	}

	public static String Gelib_SysDeviceVersion() {
		return DeviceInfo.getDeviceModel();
	}

	public static String Gelib_SysOSVersion() {
		return DeviceInfo.getOsVersion();
	}

	public static void OpenGooglePlayStore() {
		String packageName = AppActivity.instance.getPackageName();
		Intent i = new Intent(Intent.ACTION_VIEW);
		// Opens the store listing for this package through a market URI; if no app handles the
		// intent, startActivity throws ActivityNotFoundException.
		i.setData(android.net.Uri.parse("market://details?id=" + packageName));
		AppActivity.instance.startActivity(i);
	}

	public static void Gelib_DisableIdleTimer(boolean disable) {
		//disable: screen alway be on,otherwise enbale lcd sleep
		if(disable)
			AppActivity.handler.sendEmptyMessage(8004);
		else
			AppActivity.handler.sendEmptyMessage(8005);
	}
	
	/*
	*	return: 1 wifi ok; 0 wifi disconnect
	*/
	public static int Gelib_IsAviableWifi(){
		int net_state=0;
		 
		// isNetworkTypeValid only checks that the type constant is known; connectivity itself
		// comes from the NetworkInfo, and a null info leaves the result at 0.
		if (DeviceInfo.getConnectivityManager().isNetworkTypeValid(ConnectivityManager.TYPE_WIFI))	
		{
			NetworkInfo wifiInfo =DeviceInfo.getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(wifiInfo != null && wifiInfo.isConnected())
			{
				net_state = 1;//wifi ok			
			}
		}		
		return net_state;	
	}
	
	/*
	*	return: 1 network ok; 0 network disconnect
	*/
	public static int Gelib_IsNetWorking(){
		int net_state=0;
		// Mobile is checked first; Wi-Fi is consulted only when mobile is not connected, and
		// either one connected gives 1.
		if (ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_MOBILE))
		{
			NetworkInfo mobileInfo =DeviceInfo.getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if(mobileInfo != null && (mobileInfo.isConnected()))
			{
				net_state = 1;//3g ok
			}
		}
		if(net_state == 0){
			if (ConnectivityManager.isNetworkTypeValid(ConnectivityManager.TYPE_WIFI))	
			{
				NetworkInfo wifiInfo = DeviceInfo.getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if(wifiInfo != null &&( wifiInfo.isConnected() ))
				{
					net_state = 1;//wifi ok			
				}
			}
			
		}
		return net_state;
	}

	public static void showAlertView(final String message, final int tag) {
		// Cleared before posting so the wait below cannot pass on a flag left true by an earlier
		// call.
		webviewReady = false;
		AppActivity.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					CustomAlertDialog dialog = new CustomAlertDialog(AppActivity.instance);
					dialog.setLayoutId(tag)
							.setMessageText(message == null ? "" : message)
							.setPositiveButton(
									AppActivity.instance.getString(R.string.ok),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The tag is read back from the dialog rather than
											// captured, and the callback is queued so native code
											// runs on the GL thread.
											int tag = ((CustomAlertDialog) dialog)
													.getLayoutId();
											AppActivity.instance.glView
													.queueEvent(new Runnable() {
														public void run() {
															callLuaOnAlertViewCanceled(tag);
														}
													});
										}
									}).setCancelable(false);
					dialog.show();
					// Set and notified while still holding lock, after show(), so the waiting
					// caller resumes only once the dialog has been shown.
					webviewReady = true;
					lock.notify();
				}

			}
		});

		synchronized (lock) {
			// Looping on the flag covers spurious wakeups and a UI task that finished before this
			// wait; an interrupt is logged and the wait continues.
			while (!(webviewReady)) {
				try {
					lock.wait();
				} catch (InterruptedException ie) {
					Logger.logException("CommonTools", ie);
				}
			}
		}
	}

	private static native void callLuaOnAlertViewCanceled(int tag);

	public static boolean sendMail(String recipient, String subject,
			String content) {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("plain/text");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { recipient });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);

		/* Send it off to the Activity-Chooser */
		AppActivity.instance.startActivity(Intent.createChooser(emailIntent,
				AppActivity.instance.getString(R.string.send_mail_tip)));
		// Always true: the chooser is started without checking whether any mail app exists.
		return true;
	}

	public static void setLocale(String lang) {
		setLocale(AppActivity.instance,LanguageUtils.mapLanguageCode(lang));
	}

	public static void setLocale(Activity activity, String lang) {
		// lang must be non-null. A value equal to the current user language writes nothing;
		// otherwise it is stored under KEY_USER_SET_LANGUAGE, and no locale is applied here.
		if(lang.equals(DataTools.getUserLanguage())){
			return;
		}
		DataTools.putString("KEY_USER_SET_LANGUAGE", lang);
	}

	public static boolean createWebview(final String url, final int left,
			final int top,final int right,final int bottom) {

		// Same handshake as showAlertView: resets webviewReady, opens the view on the UI thread
		// and blocks until that task sets the flag; the return value is always true.
		webviewReady = false;
		AppActivity.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					WebViewTools.openWebView(url, left, top,right,bottom);
					webviewReady = true;
					lock.notify();
				}

			}
		});

		synchronized (lock) {
			while (!(webviewReady)) {
				try {
					lock.wait();
				} catch (InterruptedException ie) {
					Logger.logException("CommonTools", ie);
				}
			}
		}
		return true;
	}
	
	public static boolean CreateWebviewForCash(final String link, final int offsetX, final int offsetY, final int windowWidth, final int windowHeight)
	{
		// Repeats createWebview's blocking handshake, passing its four ints to openWebView in the
		// same positions.
		webviewReady = false;
		AppActivity.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					WebViewTools.openWebView(link, offsetX, offsetY, windowWidth, windowHeight);
					webviewReady = true;
					lock.notify();
				}
			}
		});

		synchronized (lock) {
			while (!(webviewReady)) {
				try {
					lock.wait();
				} catch (InterruptedException ie) {
					Logger.logException("CommonTools", ie);
				}
			}
		}
		return true;
	}
	
	/**
	 * Does not reset webviewReady; the wait below lasts only while the flag is false, and the UI
	 * task here neither sets it nor notifies.
	 */
	public static void hideWebview(final boolean hidden) {
		AppActivity.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					WebViewTools.setWebViewHidden(hidden);
				}
			}
		});
		
		synchronized (lock) {
			while (!(webviewReady)) {
				try {
					lock.wait();
				} catch (InterruptedException ie) {
					Logger.logException("CommonTools", ie);
				}
			}
		}
	}
	
	/**
	 * As in hideWebview, the wait depends only on webviewReady as left by earlier calls.
	 */
	public static void destroyWebview() {
		AppActivity.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					WebViewTools.closeWebView();
				}
			}
		});
		
		synchronized (lock) {
			while (!(webviewReady)) {
				try {
					lock.wait();
				} catch (InterruptedException ie) {
					Logger.logException("CommonTools", ie);
				}
			}
		}
	}

	public static void onResume() {
		// Queued on the GL thread so the script callback runs there, after events already waiting.
		AppActivity.instance.glView.queueEvent(new Runnable() {
			public void run() {
				callLuaOnResume();
			}
		});
	}

	private static native void callLuaOnResume();

	public static void onPause() {
		AppActivity.instance.glView.queueEvent(new Runnable() {
			public void run() {
				callLuaOnPause();
			}
		});

	}

	private static native void callLuaOnPause();

	/**
	 * 释放jni.
	 */
	public static void release() {
		AppActivity.instance.glView.queueEvent(new Runnable() {
			public void run() {
				releaseJNI();
			}
		});
	}

	private static native void releaseJNI();

	public static int getByteLength(String text) {
		// Counts bytes in the platform default charset, which is UTF-8 on Android, so one Hangul
		// syllable counts as 3.
		return text.getBytes().length;
	}

	public static void OpenUploadPic() {
		ControlSelectedPic.ShowUploadPic();
	}

	public static void ExitGame() {
		// Notifications are handled before System.exit(0), which ends the process, so nothing
		// after it runs.
		NotificationHelper.onAppExit(AppActivity.instance.getApplicationContext());
		System.exit(0);
	}

	public static void AddToPasteboard(final String text) {
		AppActivity.instance.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		        // Runs on the UI thread; the clip gets a null label and replaces whatever the
		        // clipboard held.
		        ClipboardManager clipboardManager = (ClipboardManager)
				AppActivity.instance.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clipData=ClipData.newPlainText(null, text);
				clipboardManager.setPrimaryClip(clipData);
		    }
		});
	}
	public static native void setKeyboardSize(int width, int height);

	public static String GetValueFromPlist(String key) {
		String ret = GameSdkState.getPlistValue(key);
		// A missing key comes back as the text "null", so native callers always get a non-null
		// string.
		if (ret == null) {
			ret = "null";
		}
		return ret;
	}

	public static native void callLuaPressBack();
	
	private static int frameInterval = 1;
	
	public static void SetFrameInterval(int interval) {
		frameInterval = interval;
	}
	
	public static int GetMaxFPS() {
		// Integer division: an interval of 2 gives 30, 3 gives 20 and 7 gives 8; an interval of 0
		// throws ArithmeticException.
		return 60 / frameInterval;
	}	
	
	public static int HasNotch() {
		if (!AppActivity.hasNotch) {
			return 0;
		}
		return 1;
	}

	public static int NotchHeight() {
		// Without a notch the height is 0, whatever AppActivity.notchHeight holds.
		if (!AppActivity.hasNotch) {
			return 0;
		}
		return AppActivity.notchHeight;
	}

	public static native void UploadCustomizedPortrait(byte[] bytes);

	public static native String GetValue(int i);
	
	public static boolean IsEmulator() {
		return DeviceInfo.isRunningInEmulator();
	}
	
	public static boolean IsMulInstance() {
		return DeviceInfo.isMultiInstance();
	}
	
	public static boolean IsChargingBattery() {
		return AppActivity.isCharging();
	}
	
	public static void VibrateDevice(int time)
	{
		SoundController.setVibrateEnabled(true);
		SoundController.vibrate(time);
	}
}
