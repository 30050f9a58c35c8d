package com.utils.localnotification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.obmevio.how.and.AppActivity;
import kr.co.obmevio.how.and.GlThread;
import kr.co.obmevio.how.and.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    /**
     * A push's whole life: scheduled, shown when its alarm fires, cancelled, and scheduled again
     * from what was stored when a new process starts.
     */
    @Test
    public void pushesAreScheduledFiredAsNotificationsCancelledAndRestored() throws Exception {
        AppActivity activity = Start.launch();
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        long hour = 3600000, now = System.currentTimeMillis();
        GlThread.call(() -> {
            NotificationHelper.addLocalPush("energy", "Energy is full, come back", now + hour, "icon");
            // Pushes of a kind saved as disabled are not scheduled, so only the energy alarm is
            // expected below.
            NotificationHelper.SavePushEnable("gift", false);
            NotificationHelper.addLocalPush("gift", "A gift", now + hour, "icon");
            return null;
        });
        assertEquals(Arrays.asList(now + hour), times(alarms));

        shadowOf(alarms).fireAlarm(shadowOf(alarms).getScheduledAlarms().get(0));
        // The empty call returns before the notification is read.
        GlThread.call(() -> null);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // The title is always the app name; the push text goes in the body.
        assertEquals(activity.getString(kr.co.obmevio.how.and.R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Energy is full, come back", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification opens AppActivity.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), tap.getComponent().getClassName());

        GlThread.call(() -> {
            NotificationHelper.addLocalPush("build", "Build done", now + 2 * hour, "icon");
            // The cancel also drops the build push added just before it, so no alarm is left.
            NotificationHelper.cancelAllLocalPush();
            return null;
        });
        assertEquals(0, times(alarms).size());

        GlThread.call(() -> {
            NotificationHelper.addLocalPush("build", "Build done", now + 2 * hour, "icon");
            NotificationHelper.addLocalPush("raid", "Raid opens", now + 3 * hour, "icon");
            return null;
        });
        // A restart after the alarms were lost (e.g. a reboot): a new process counts ids from 1 again.
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            alarms.cancel(alarm.operation);
        }
        // With the counter at 0, ids start again as in a new process; the launch must schedule
        // both stored pushes again.
        ReflectionHelpers.setStaticField(NotificationHelper.class, "idCounter", 0);
        Start.launch();
        assertEquals(Arrays.asList(now + 2 * hour, now + 3 * hour), times(alarms));
        GlThread.call(() -> {
            // Three alarms are expected: a push added after the counter reset must not displace a
            // restored one.
            NotificationHelper.addLocalPush("shop", "Shop refreshed", now + 4 * hour, "icon");
            return null;
        });
        assertEquals(Arrays.asList(now + 2 * hour, now + 3 * hour, now + 4 * hour), times(alarms));
    }

    @Test
    public void textWithCommasOrEmptyTextAndIconIsShown() throws Exception {
        AppActivity activity = Start.launch();
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        long now = System.currentTimeMillis();
        GlThread.call(() -> {
            // A comma in the text and an empty icon must still give a notification.
            NotificationHelper.addLocalPush("a", "Wait, then go", now + 1000, "");
            NotificationHelper.addLocalPush("b", "", now + 2000, "");
            return null;
        });
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            shadowOf(alarms).fireAlarm(alarm);
        }
        GlThread.call(() -> null);
        List<String> texts = new ArrayList<String>();
        for (Notification shown : shadowOf(notifications).getAllNotifications()) {
            // String.valueOf turns a missing text into "null", so the second entry also checks the
            // empty text comes back as "".
            texts.add(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        assertEquals(Arrays.asList("Wait, then go", ""), texts);
    }

    /**
     * Trigger times in the order the alarms are scheduled.
     */
    private static List<Long> times(AlarmManager alarms) {
        List<Long> times = new ArrayList<Long>();
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            times.add(alarm.getTriggerAtMs());
        }
        return times;
    }
}
