/*
 * Turns a fired alarm broadcast into a status-bar notification, using the text saved for its id
 * under "message_<id>" in the "LocalNotification" preferences. Every broadcast is first handed to
 * two other receivers, then dispatched on its action. Only TIMER_ACTION1 builds a notification: it
 * reads the id extra, rebuilds title and text from the stored comma-joined string, picks an icon,
 * and posts with the same id. Afterwards it asks LocalNotificationManager to drop the id from its
 * pending list, so restoreAlarms will not re-arm it.
 */
package com.utils.localnotification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.facebook.CampaignTrackingReceiver;
import com.igaworks.v2.core.AbxReceiver;

import kr.co.obmevio.how.and.AppActivity;
import kr.co.obmevio.how.and.R;

// Broadcast Receiver
public class AlarmReceiver extends BroadcastReceiver {
    private NotificationManager notificationManager = null;   //通知管理器

    @SuppressLint("NewApi")
	@Override
    public void onReceive(Context context, Intent intent) {
        // Both calls run for every broadcast, whatever its action, before this receiver's own
        // handling.
        new AbxReceiver().onReceive(context,intent);
        new CampaignTrackingReceiver().onReceive(context,intent);

        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The action strings must match what LocalNotificationManager puts on its alarm intents;
        // the repeating action only logs.
        if (intent.getAction().equals("com.e_eduspace.TIMER_ACTION_REPEATING")) {
            //重复性闹钟
            Log.e("alarm_receiver", "周期闹钟");
        } else if (intent.getAction().equals("com.e_eduspace.TIMER_ACTION1")) {
            // 定时闹钟
            int notifyId = intent.getIntExtra("id", -1);
            // An id of -1 means the intent carried no "id" extra; it is still used as key and
            // notification id.
            Log.e("alarm_receiver", "定时闹钟" + notifyId);
          //读取通知内容
            SharedPreferences pref = context.getSharedPreferences("LocalNotification", Context.MODE_PRIVATE);
            // The default has two fields, so content[1] exists even when the text was removed, as
            // cancelAlarm does with removeMessage true.
            String msg = pref.getString("message_" + notifyId, "XXXX,通知");
            // The split is on every comma and keeps empty trailing fields; a text that contains
            // commas spans the middle fields, up to the last comma before the icon name.
            String[] content = msg.split(",", -1);
            // Example: title "App", text "a,b", icon "ic" is stored as "App,a,b,ic" and splits
            // into 4 fields; substring(4, 7) restores "a,b".
            if (content.length > 3) content[1] = msg.substring(content[0].length() + 1, msg.lastIndexOf(','));

          //设置打开的窗口
            Intent activityIntent = new Intent(context, AppActivity.class);
            // Request code notifyId gives each notification its own PendingIntent; FLAG_ONE_SHOT
            // lets it be sent once.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, activityIntent, PendingIntent.FLAG_ONE_SHOT);

            ApplicationInfo applicationInfo = null;

            try{
                // A lookup failure is swallowed, leaving applicationInfo null so the bundled icon
                // is used.
                applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
            }
            catch (PackageManager.NameNotFoundException e)
            {}

            // Zero means no icon resource, either from the lookup or because applicationInfo is
            // null.
            int IconID=0;
            if(applicationInfo!=null){
                IconID=applicationInfo.icon;
            }

            //设置图标
            if(IconID==0)
                IconID=R.drawable.icon;

            // decodeResource returns null when the resource cannot be decoded, hence the null
            // check before recycle.
            Bitmap LargeIconBitmap = BitmapFactory.decodeResource(context.getResources(), IconID);
            
            Notification.Builder builder=new Notification.Builder(context);
            //设置能做小图标的图片
            builder.setSmallIcon(IconID);
            //设置大图标
            builder.setLargeIcon(LargeIconBitmap);

            //设置通知标题
            builder.setTicker(content[0]);
            //设置通知的标题
            builder.setContentTitle(content[0]);
            //设置通知的内容
            builder.setContentText(content[1]);
            //设置点击打开的pendingIntent
            builder.setContentIntent(pendingIntent);
            //首次进入时显示效果
            builder.setDefaults(Notification.DEFAULT_SOUND);
            //点击时消失
            builder.setAutoCancel(true);

            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Posting with the alarm's id means a later alarm with the same id replaces this
            // notification.
            notificationManager.notify(notifyId, builder.build());

            // The bitmap is recycled only after notify has been called with the built
            // notification.
            if (LargeIconBitmap!=null){
                LargeIconBitmap.recycle();
            }

            // 移除闹钟
            LocalNotificationManager.getInstance().removeEntry(notifyId, context);
        }
    }
}
