/*
 * Gathers device, build, locale, memory, app and storage facts and serves them through static
 * getters. init builds the single instance from AppActivity.instance; its constructor runs the
 * gathering steps, and init then records the multi-instance and emulator checks. Storage paths are
 * static and built lazily by initStorageDirs, so the directory getters need no instance, while the
 * other getters read the instance and need init first. setScreenSize tracks the latest screen size
 * and fixes the view size and design scales on its first call. release drops the instance but
 * keeps the static values.
 */
package com.utils.tools;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import com.hourgames.GameApplication;
import com.lahm.library.R;
import com.lahm.library.EasyProtectorLib;
import com.lahm.library.VirtualApkCheckUtil;
import com.utils.network.NetTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.TimeZone;

import kr.co.obmevio.how.and.AppActivity;
import kr.co.obmevio.how.and.GameSdkState;

public class DeviceInfo
{
    /**
     * Reference size for widthScale and heightScale; for example, a view 1080 wide gives 1080 /
     * 750 = 1.44.
     */
    public static float designWidth = 750;
    public static float designHeight = 1334;
    /**
     * Latest size passed to setScreenSize, or 1 before the first call.
     */
    public static float screenWidth = 1;
    public static float screenHeight = 1;
    private static DeviceInfo instance;
    private ActivityManager activityManager = null;
    private ConnectivityManager connectivityManager = null;
    private String osVersion = "";
    private String deviceModel = "";
    private long cpuMaxFreq = 0;
    private String serial = "";
    private String deviceHash = "";
    private String androidId = "";
    /**
     * Both are set together by readDeviceId and stay empty when it is skipped; being static, they
     * outlive release.
     */
    private static String deviceId = "";
    private static String cachedDeviceId = "";
    private long totalMemory = 0;
    private int memoryClass = 0;
    private long availableMemory = 0;
    private long lowMemoryThreshold = 0;
    /**
     * Captured by the first setScreenSize while viewWidth is still 0, and not changed afterwards.
     */
    private int viewWidth, viewHeight;
    private float heightScale = 1;
    private float widthScale = 1;
    private String language = null;
    private String country = null;
    private String timeZone = null;


    /**
     * Null until initStorageDirs runs; being static, they survive release and a new instance.
     */
    private static String documentsDir, originalDataDir, storageDir;

    private String packageName = "";
    private String versionName = "";
    private int versionCode = 0;
    private String appName = "";

    /**
     * False until init records the check results.
     */
    private static boolean runningInEmulator;
    private static boolean multiInstance;

    public DeviceInfo(Activity context)
    {
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        initAll();
    }

    public static void init()
    {
        // The constructor does all the gathering at once, so AppActivity.instance must already be
        // set.
        instance = new DeviceInfo(AppActivity.instance);
        // The results of these calls are only stored and exposed through isMultiInstance and
        // isRunningInEmulator.
        multiInstance = VirtualApkCheckUtil.getSingleInstance().checkByCreateLocalServerSocket(AppActivity.instance.getPackageName(), null);
        runningInEmulator = EasyProtectorLib.checkIsRunningInEmulator(GameApplication.instance.getApplicationContext(), null);
    }

    private void initAll()
    {
        initBuildInfo();
        initMemory();
        initLocale();
        initAppInfo();
        initDirectories();
    }

    /**
     * Throws NullPointerException before init or after release, since instance is dereferenced.
     */
    public static void setScreenSize(int screenWidth, int screenHeight)
    {
        instance.updateScreenSize(screenWidth, screenHeight);
    }

    private void initBuildInfo()
    {
        // For example, release "11" with SDK 30 gives "11_SDK_30"; the model joins brand, model
        // and product the same way.
        osVersion = String.format("%s_SDK_%d", Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
        deviceModel = String.format("%s_%s_%s", Build.BRAND, Build.MODEL, Build.PRODUCT);
        cpuMaxFreq = readCpuMaxFreq();
        androidId = Settings.Secure.getString(AppActivity.instance.getContentResolver(), Settings.Secure.ANDROID_ID);
        serial = Build.SERIAL;
        // Built from ANDROID_ID followed by Build.SERIAL, so it changes if either one does.
        deviceHash = NetTools.md5Encode(androidId + Build.SERIAL);
        // When GameSdkState reports restricted, no device ID is read and it stays empty.
        if (!GameSdkState.isRestricted())
        {
            readDeviceId();
        }
    }

    /**
     * Parses only the first line of /proc/meminfo, shaped like "MemTotal: 3854200 kB", and returns
     * the kB count, here 3854200, or 0 when the file can't be read.
     */
    private long readTotalMemory()
    {
        Long totalMemory = 0l;
        String line = "";
        try
        {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"), 2048);
            line = reader.readLine();
            line = line.substring(line.indexOf(":") + 1).trim();
            totalMemory = Long.valueOf(line.substring(0, line.indexOf(" kB")));
            reader.close();
        }
        catch (IOException e)
        {
            Logger.logException("DeviceInfo", e);
        }
        return totalMemory;
    }

    /**
     * Runs cat on cpu0's cpuinfo_max_freq and parses its output as a long, so "2841600\n" gives
     * 2841600; a failure to start, read or parse returns 0.
     */
    private long readCpuMaxFreq()
    {
        String result = "";
        String cmd = "/system/bin/cat";
        String path = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
        String[] args = {cmd, path};

        ProcessBuilder cmdBuilder = new ProcessBuilder(args);
        Process process = null;
        try
        {
            process = cmdBuilder.start();
            InputStream inputStream = process.getInputStream();
            byte[] out = new byte[24];
            while (inputStream.read(out) != -1)
            {
                // The whole 24-byte buffer is decoded each time; for a short value the unused zero
                // bytes become NUL characters, which trim() strips before parsing.
                result += new String(out);
            }
            inputStream.close();
        }
        catch (IOException e)
        {
            // Partial output is discarded, so a failed read returns 0.
            result = "";
            Logger.logException("DeviceInfo", e);
        }
        finally
        {
            // Ends the process and closes its streams, the input stream too after a read error.
            if (process != null)
                process.destroy();
        }
        if (result.equals(""))
            return 0;

        try
        {
            return Long.valueOf(result.trim());
        }
        catch(Exception e)
        {
            Logger.logException("DeviceInfo", e);
        }
        return 0;
    }

    /**
     * Reads the telephony device ID when READ_PHONE_STATE is granted. Otherwise, or when
     * getDeviceId throws, it asks AppActivity on the UI thread to request that permission. The
     * result replaces both static ID fields, and it is empty for null or failure.
     */
    public static void readDeviceId()
    {
        String deviceId = "";
        try
        {
            TelephonyManager telephonyManager = (TelephonyManager) AppActivity.instance.getSystemService(Context.TELEPHONY_SERVICE);
            int phoneStatePermission = ActivityCompat.checkSelfPermission(AppActivity.instance, Manifest.permission.READ_PHONE_STATE);
            if (phoneStatePermission == PackageManager.PERMISSION_GRANTED)
            {
                try
                {
                    deviceId = telephonyManager.getDeviceId();
                }
                catch (Exception e)
                {
                    AppActivity.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            AppActivity.instance.requestPermission(Manifest.permission.READ_PHONE_STATE);
                        }
                    });
                }
            }
            else
            {
                AppActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        AppActivity.instance.requestPermission(Manifest.permission.READ_PHONE_STATE);
                    }
                });
            }
            if(deviceId == null)
            {
                deviceId = "";
            }
        }
        catch(Exception e)
        {
            System.out.print(e.toString());
        }
        DeviceInfo.deviceId = deviceId;
        cachedDeviceId = DeviceInfo.deviceId;
    }

    private void initMemory()
    {
        // /proc/meminfo counts kB, so multiplying by 1024 gives bytes: 3854200 kB becomes
        // 3,946,700,800.
        totalMemory = readTotalMemory() * 1024;
        // The memory class is the per-app heap limit in megabytes; availMem and threshold are in
        // bytes.
        memoryClass = activityManager.getMemoryClass();
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        availableMemory = mi.availMem;
        lowMemoryThreshold = mi.threshold;
    }

    private void updateScreenSize(int width, int height)
    {
        screenHeight = height;
        screenWidth = width;
        // Only the first call fixes the view size and scales; later calls change screenWidth and
        // screenHeight alone.
        if (viewWidth == 0)
        {
            viewWidth = width;
            viewHeight = height;
            // designWidth is a float, so the int is divided in floating point: 1080x1920 gives
            // 1.44 and about 1.439.
            widthScale = viewWidth / designWidth;
            heightScale = viewHeight / designHeight;
        }
    }

    private void initLocale() {
        language = DataTools.getSystemLanguage();
        country = Locale.getDefault().getCountry();
        timeZone = TimeZone.getDefault().getID();
    }

    private void initAppInfo() {
        appName = AppActivity.instance.getString(R.string.app_name);
        packageName = AppActivity.instance.getPackageName();
        PackageManager pm = AppActivity.instance.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            versionName = pi.versionName;
            versionCode = pi.versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            Logger.logException("DeviceInfo", e);
        }
    }

    private static void initStorageDirs() {
        // The null check makes every later call reuse the cached paths.
        if(storageDir == null) {
            storageDir = getStoragePath(GameApplication.instance.getApplicationContext(), null);
            originalDataDir = storageDir + "/AppOriginalData";
            documentsDir = storageDir + "/Documents";
        }
    }

    private void initDirectories() {
        initStorageDirs();
        if (originalDataDir != null) {
            createDir(originalDataDir);
            createDir(documentsDir);
        }
    }

    private void createDir(String dir) {
        try {
            new File(dir).mkdirs();
        }
        catch (Exception e) {
            Logger.logException("DeviceInfo", e);
        }
    }

    public static String getDocumentsDir() {
        initStorageDirs();
        // These are static fields, so the values come through instance.documentsDir even when
        // instance is null.
        return instance.documentsDir;
    }

    public static String getOriginalDataDir() {
        initStorageDirs();
        return instance.originalDataDir;
    }

    public static String getStorageDir() {
        initStorageDirs();
        return instance.storageDir;
    }

    public static float getWidthScale() {
        // Returns 1 until the first setScreenSize; it throws NullPointerException without an
        // instance.
        return instance.widthScale;
    }

    public static float getHeightScale() {
        return instance.heightScale;
    }

    public static int getViewWidth()
    {
        // Unlike the other instance getters, this is null-checked, so it returns 0 before init or
        // after release.
        if (instance != null) {
            return instance.viewWidth;
        }
        return 0;
    }

    public static int getViewHeight()
    {
        if (instance != null) {
            return instance.viewHeight;
        }
        return 0;
    }

    /**
     * path names a subdirectory under the chosen root, or is null for the root itself. The
     * resulting directory is created if it is absent, and its absolute path string is returned.
     */
    public static String getStoragePath(Context context, String path) {
        String storagePath;
        // The external files dir is used when storage is mounted or not removable and the dir is
        // there (none while the storage is shared or checked); otherwise the app files dir is used.
        File externalDir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()
                ? context.getExternalFilesDir(path) : null;
        if (externalDir != null) {
            storagePath = externalDir.getAbsolutePath();
        }
        else {
            // The File is turned into its path string, with a separator added only when path is
            // given.
            storagePath = context.getFilesDir() + (path == null ? "" : File.separator + path);
        }

        File f = new File(storagePath);
        if(!f.exists()) {
            f.mkdirs();
        }
        return storagePath;
    }

    public static String getLanguage() {
        return instance.language;
    }

    public static String getCountry() {
        return instance.country;
    }

    public static String getTimeZone() {
        return instance.timeZone;
    }

    public static String getOsVersion() {
        return instance.osVersion;
    }

    public static String getDeviceModel() {
        return instance.deviceModel;
    }

    public static String getSerial() {
        return instance.serial;
    }

    public static String getDeviceHash() {
        return instance.deviceHash;
    }

    public static String getAndroidId() {
        return instance.androidId;
    }

    public static String getDeviceId() {
        // deviceId is static, so this returns the latest readDeviceId result.
        return instance.deviceId;
    }

    public static String getAppName() {
        return instance.appName;
    }

    public static String getPackageName() {
        return instance.packageName;
    }

    public static String getVersionName() {
        return instance.versionName;
    }

    public static int getVersionCode() {
        return instance.versionCode;
    }

    public static ConnectivityManager getConnectivityManager() {
        return instance.connectivityManager;
    }

    public static boolean isRunningInEmulator() {
        return runningInEmulator;
    }

    public static boolean isMultiInstance() {
        return multiInstance;
    }

    /**
     * Static storage paths, device ID and check flags survive; the instance getters throw until
     * init runs again.
     */
    public static void release() {
        if (instance != null) {
            instance.activityManager = null;
            instance = null;
        }
    }
}
