package com.utils.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.utils.network.NetTools;

import java.io.File;
import java.util.TimeZone;

import kr.co.obmevio.how.and.AppActivity;
import kr.co.obmevio.how.and.R;
import kr.co.obmevio.how.and.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What the engine reads about the device, the network and the language. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

	@Test
	public void deviceNetworkAndStateAsTheEngineReadsThem() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The test expects this id in both getUDID and getSDKUseID.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
		// The test expects this fingerprint to count as an emulator.
		ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64/emu64x:15/test-keys");
		// Needed for the device id to be readable.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("IMEI1");
		// A sticky broadcast, so IsChargingBattery can read the status without a receiver.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
		Start.launch();

		// Version, version code, time zone, app name, language, country, package.
		assertEquals("1.0.0 1 " + TimeZone.getDefault().getID() + " How en US kr.co.obmevio.how.and",
				CommonTools.Gelib_GetAppVersion() + " " + CommonTools.Gelib_GetAppVersionCode() + " "
						+ CommonTools.Gelib_SysTimeZone() + " " + CommonTools.Gelib_SysAPPName() + " "
						+ CommonTools.Gelib_SysLanguage() + " " + CommonTools.Gelib_SysCountry() + " "
						+ CommonTools.Gelib_AppBundleIdentifier());
		assertEquals(Build.BRAND + "_" + Build.MODEL + "_" + Build.PRODUCT, CommonTools.Gelib_SysDeviceVersion());
		// "35" is the SDK level the test runs at.
		assertEquals(Build.VERSION.RELEASE + "_SDK_35", CommonTools.Gelib_SysOSVersion());
		// md5 of the Android id followed by the serial.
		assertEquals(NetTools.md5Encode("a1" + Build.SERIAL), CommonTools.getUDID());
		// getMacAddress is expected to give the serial.
		assertEquals("a1 IMEI1 " + Build.SERIAL, CommonTools.getSDKUseID() + " " + CommonTools.getDeviceID() + " " + CommonTools.getMacAddress());
		assertEquals(7, CommonTools.getDragPixes()); // 160 dpi
		assertTrue(CommonTools.IsEmulator());
		assertFalse(CommonTools.IsMulInstance());
		// No notch on this device.
		assertEquals(0, CommonTools.HasNotch() + CommonTools.NotchHeight());
		assertTrue(CommonTools.IsChargingBattery());

		ShadowConnectivityManager net = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));
		net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
		// Wifi up and mobile down gives 1 for each check; with both down, both give 0.
		assertEquals(2, CommonTools.Gelib_IsAviableWifi() + CommonTools.Gelib_IsNetWorking());
		net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
		assertEquals(0, CommonTools.Gelib_IsAviableWifi() + CommonTools.Gelib_IsNetWorking());
	}

	private static NetworkInfo network(int type, boolean connected) {
		return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	@Test
	public void languageTheGameSetsIsMappedAndKeptAcrossStarts() throws Exception {
		AppActivity activity = Start.launch();
		// Unknown codes fall back to "en"; "kr" maps to "ko", "cn" to "zh_Hans".
		assertEquals("en", DataTools.getUserLanguage());
		CommonTools.setLocale("kr");
		assertEquals("ko", DataTools.getUserLanguage());
		CommonTools.setLocale("cn");
		assertEquals("zh_Hans", DataTools.getUserLanguage());
		CommonTools.setLocale("xx");
		assertEquals("en", DataTools.getUserLanguage());
		// "ZH" maps to the language string resource; other codes pass through unchanged.
		assertEquals(activity.getString(R.string.language), LanguageUtils.localizeLanguage("ZH"));
		assertEquals("ja", LanguageUtils.localizeLanguage("ja"));

		CommonTools.setLocale("sp");
		// A new activity keeps the language set before it: "sp" is read as "es".
		Robolectric.buildActivity(AppActivity.class).setup();
		assertEquals("es", DataTools.getUserLanguage());
	}

	@Test
	public void storageNotMountedFallsBackToTheFilesDir() {
		// Non-removable storage that is shared out: the platform gives no external files dir.
		Application app = RuntimeEnvironment.getApplication();
		// Shared and not removable, with no external files dir: the path falls back to the files
		// dir.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_SHARED);
		ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), false);
		Context shared = new ContextWrapper(app) {
			@Override
			public File getExternalFilesDir(String type) {
				return null;
			}
		};
		assertEquals(new File(app.getFilesDir(), "x").getPath(), DeviceInfo.getStoragePath(shared, "x"));
	}
}
