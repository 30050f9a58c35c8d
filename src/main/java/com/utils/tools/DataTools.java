/*
 * Keeps the app's settings in one private SharedPreferences file and unpacks the bundled game-data
 * archive into device storage. initUserLanguage has to run first, because only it creates the
 * prefs and editor that the put methods and getUserLanguage reuse. While no unzip has finished, it
 * also stores the system language as the user's language. unzipGameData deletes old data, then
 * extracts the asset on a background thread and reports start, progress, failure and finish to
 * AppActivity.handler. The unzip flag and the version code read earlier by isVersionUpdated are
 * saved only after a clean extraction, so a failed run leaves the flag false.
 */
package com.utils.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kr.co.obmevio.how.and.AppActivity;

public class DataTools
{
    /**
     * Null until initPrefs runs and null again after clearPrefs; editor writes into this same
     * prefs object.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;
    /**
     * Set by isVersionUpdated and saved by the unzip thread; it stays 0 if the package lookup
     * fails or isVersionUpdated never ran.
     */
    private static int appVersionCode;

    private static void initPrefs()
    {
        prefs = AppActivity.instance.getSharedPreferences("ageofwarriors_config", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public static SharedPreferences getPrefs()
    {
        return prefs;
    }

    /**
     * commit writes synchronously, so the value is on disk when this returns; putInt and putString
     * do the same.
     */
    public static void putBoolean(String key, boolean value)
    {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void putInt(String key, int value)
    {
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putString(String key, String value)
    {
        editor.putString(key, value);
        editor.commit();
    }

    public static void initUserLanguage()
    {
        initPrefs();
        // Once an unzip has finished, the stored language is left alone, so a language chosen
        // later survives restarts.
        if (!prefs.getBoolean("KEY_HAS_UNZIP_DATA", false))
        {
            editor.putString("KEY_USER_SET_LANGUAGE", getSystemLanguage());
            editor.commit();
        }
    }

    public static boolean isVersionUpdated()
    {
        try
        {
            appVersionCode = AppActivity.instance.getPackageManager().getPackageInfo(AppActivity.instance.getPackageName(), 0).versionCode;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            Logger.logException("DataTools", e);
        }
        // A missing stored code reads as -1, so any real version counts as updated; for example,
        // stored 12 against installed 13 gives true. If the lookup failed, appVersionCode keeps
        // its old value, 0 at start, and then only the -1 default gives true.
        return getPrefs().getInt("KEY_CURRENT_VERSION_CODE", -1) < appVersionCode;
    }

    // Removes files without an extension and the known .gec data files; directories are recursed and removed.
    private static void deleteFiles(File file)
    {
        if (file.exists())
        {
            if (file.isFile())
            {
                if (file.getName().indexOf(".") == -1 ||  "glv.gec".equals(file.getName()) || "gv.gec".equals(file.getName()) || "rc.gec".equals(file.getName()))
                {
                    file.delete();
                }
            }
            else if(file.isDirectory())
            {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFiles(files[i]);
                }
                // Removed after its contents, but delete leaves the directory in place if any file
                // with another extension survived inside it.
                file.delete();
            }
        }
    }

    public static void unzipGameData()
    {
        // Cleared before the thread starts, so a crash or failure during extraction leaves the
        // flag false.
        putBoolean("KEY_HAS_UNZIP_DATA", false);
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    // Old data goes before the unzip starts; an exception here also ends in the
                    // 8001 message.
                    deleteFiles(new File(DeviceInfo.getOriginalDataDir()));
                    deleteFiles(new File(DeviceInfo.getDocumentsDir()));
                    // 8000: unzip started
                    AppActivity.handler.sendEmptyMessage(8000);
                    // Overwrite is on, so files already at the same paths are replaced.
                    unzipAsset(AppActivity.instance, "gamedata.zip", DeviceInfo.getStorageDir(), true);
                }
                catch (Exception e)
                {
                    Logger.logException("DataTools", e);
                    // 8001: unzip failed
                    AppActivity.handler.sendEmptyMessage(8001);
                    return;
                }
                // Reached only if unzipAsset returned without throwing; the saved code makes
                // isVersionUpdated false until the installed version rises, provided
                // isVersionUpdated had already filled appVersionCode.
                DataTools.putBoolean("KEY_HAS_UNZIP_DATA", true);
                DataTools.putInt("KEY_CURRENT_VERSION_CODE", DataTools.appVersionCode);
                // 8003: unzip finished
                AppActivity.handler.sendEmptyMessage(8003);
            }
        }.start();
    }

    /**
     * Streams each zip entry of the named asset to a path under targetDestPath and sends progress
     * messages while writing. With isOverWrite false, entries that already exist are skipped. Read
     * or write errors surface as IOException after the open streams are closed.
     */
    public static void unzipAsset(Context context, String assetFileName, String targetDestPath, boolean isOverWrite) throws IOException
    {
        // Expected total uncompressed size, used for the progress percentage
        float totalBytes = 8.921E07F;
        File destDir = new File(targetDestPath);
        if (!destDir.exists())
        {
            destDir.mkdirs();
        }

        AssetManager am = context.getAssets();
        InputStream is = am.open(assetFileName);
        CheckedInputStream checkedInputStream = new CheckedInputStream(is, new Adler32());
        BufferedInputStream inputStream = new BufferedInputStream(checkedInputStream);
        ZipInputStream zis = new ZipInputStream(inputStream);
        // 20 KiB buffer, reused for every entry and every read.
        byte[] buffer = new byte[0x5000];
        float currentBytes = 0;
        int percent = 0;
        ZipEntry entry;
        try
        {
            while ((entry = (zis.getNextEntry())) != null)
            {
                if (entry.isDirectory())
                {
                    File dirPath = new File(targetDestPath + File.separator + entry.getName());
                    if (!isOverWrite && dirPath.exists())
                    {
                        continue;
                    }
                    // mkdir creates one level only, so a nested directory needs its parent entry
                    // earlier in the archive.
                    dirPath.mkdir();
                }
                else
                {
                    File destFile = new File(targetDestPath + File.separator + entry.getName());
                    // A skipped file needs no draining, because getNextEntry moves past the unread
                    // data of the current entry.
                    if (!isOverWrite && destFile.exists())
                    {
                        continue;
                    }
                    // The parent directory must already exist; for an existing file this does
                    // nothing, and the FileOutputStream below truncates it.
                    destFile.createNewFile();

                    FileOutputStream fos = new FileOutputStream(destFile);
                    CheckedOutputStream checkedOutputStream = new CheckedOutputStream(fos, new Adler32());
                    OutputStream dest = new BufferedOutputStream(checkedOutputStream);
                    int count;
                    try
                    {
                        // Reads stop at the end of the current entry, not the end of the archive.
                        while ((count = zis.read(buffer)) > 0)
                        {
                            dest.write(buffer, 0, count);
                            currentBytes += count;
                            // Percent of the expected total, capped at 100; for example, after
                            // 44,605,000 bytes the value is 44,605,000 * 100 / 89,210,000 = 50. A
                            // message goes out only when the whole-number percent changes.
                            int currentPercent = (int) (Math.min(100, currentBytes * 100 / totalBytes));
                            if (percent != currentPercent)
                            {
                                percent = currentPercent;
                                // 8002: unzip progress, arg1 holds the percentage
                                AppActivity.handler.sendMessage(AppActivity.handler.obtainMessage(8002, percent, 0));
                            }
                        }
                    }
                    finally
                    {
                        // Closing flushes the buffer and closes the file, even when a read throws.
                        dest.close();
                    }
                }
            }
        }
        finally
        {
            // Closes the asset stream under it too, also when an entry fails.
            zis.close();
        }
    }

    public static String getSystemLanguage()
    {
       return LanguageUtils.localizeLanguage(Locale.getDefault().getLanguage());
    }

    public static String getUserLanguage()
    {
        // The system language is the fallback when nothing is stored; Java evaluates it on every
        // call, even when a stored value exists.
        return prefs.getString("KEY_USER_SET_LANGUAGE", getSystemLanguage());
    }

    public static void clearPrefs()
    {
        // After this, the put methods and getUserLanguage throw NullPointerException until
        // initUserLanguage runs again.
        prefs = null;
        editor = null;
    }
}
