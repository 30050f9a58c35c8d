/*
 * Static entry point for local pushes, tying native code (initJNI, releaseJNI) to
 * LocalNotificationManager through AppActivity.instance. addLocalPush drops the call when the
 * key's enable flag is false (default true), picks an id not in the stored list, and schedules the
 * text with the app name as title. addLocalPush reads AppActivity.instance without a null check,
 * so it must be set first; cancelAllLocalPush checks it.
 */
package com.utils.localnotification;

import android.content.Context;

import com.lahm.library.R;
import com.utils.tools.DataTools;

import kr.co.obmevio.how.and.AppActivity;

public class NotificationHelper {
    /**
     * Ids start at 1 and count up for the life of the process, skipping ids still pending from an
     * earlier run. cancelAllAlarms resets the counter to 0.
     */
    private static int idCounter = 0;  //注册ID

    /**
     * Package-private; called from the task that releaseOnGameThread posts.
     */
    static void release(){
        releaseJNI();
    }

    // 初始化
    public static void init() {
        initJNI();
    }

    // 取消所有通知
    public static void cancelAllLocalPush() {
        if(AppActivity.instance != null) {
            cancelAllAlarms(AppActivity.instance);
        }
    }

    private static native void initJNI();
    private static native void releaseJNI();

    // 添加本地通知
    public static void addLocalPush(String messageKey, String messageValue, long timeInMs, String stringIconResName) {
    	
        // With the flag off nothing is stored or scheduled.
        if(!NotificationHelper.isPushEnabled(messageKey)) {
        	return;
        }
        
    	// Example: counter 0 with ids 1 and 2 stored tries 1, then 2, then takes 3. Each check
    	// reloads the list from preferences.
    	int notifyId = ++idCounter;
    	while (LocalNotificationManager.getInstance().loadEntries(AppActivity.instance).containsKey(notifyId)) {
    		notifyId = ++idCounter;
    	}
    	
        //添加后就添加到设定的启动项中去
        String appName = AppActivity.instance.getString(R.string.app_name);
        // messageKey only gates the enable check; it is not stored with the notification.
        LocalNotificationManager.getInstance().scheduleLocalPush(notifyId, timeInMs, appName, messageValue, stringIconResName, AppActivity.instance);
    };
    
    public static void SavePushEnable(String messageKey, boolean value) {
    	DataTools.putBoolean(messageKey, value);
    }

    public static boolean isPushEnabled(String messageKey) {
        // A key never saved reads as enabled.
        return DataTools.getPrefs().getBoolean(messageKey, true); // 默认可以
    }
    
    public static void restoreAllLocalPush(Context context) {
        LocalNotificationManager.getInstance().restoreAlarms(context);
    }

    // Re-arms every stored push that is still due before the process ends.
    public static void onAppExit(Context context) {
        restoreAllLocalPush(context);
    }

    public static void cancelAllAlarms(Context context) {
        LocalNotificationManager.getInstance().cancelAll(context);
    	// After cancelAll the stored list is empty, so the next id is 1.
    	idCounter = 0; // 因为ID还得重新设置
    }
    
    public static void releaseOnGameThread()
	{
		// release() is queued on AppActivity.instance.gameThread instead of being called here, so
		// this method returns at once.
		AppActivity.instance.gameThread.post(new Runnable(){
			@Override
			public void run() {
				NotificationHelper.release();
			}
		});
	}
}
