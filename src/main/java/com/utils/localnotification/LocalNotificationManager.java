/*
 * Schedules one-shot RTC_WAKEUP alarms that broadcast TIMER_ACTION1 with an id extra, and keeps
 * their data in the "LocalNotification" preferences: the text under "message_<id>" and all pending
 * ids with their fire times in one "timeList" string. storeEntry and removeEntry each load the
 * whole list, change one entry and write it back through saveEntries. restoreAlarms re-arms
 * entries still in the future and drops past ones; cancelAll cancels every stored id.
 * AlarmReceiver calls removeEntry once an alarm has fired.
 */
package com.utils.localnotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LocalNotificationManager {
	private static LocalNotificationManager instance = null;

	/**
	 * Created on first call; the instance holds only the log tag and the preferences key.
	 */
	public static LocalNotificationManager getInstance() {
		if (instance == null)
			instance = new LocalNotificationManager();
		return instance;
	}

	String tag = "LocalNotificationManager";
	String listKey = "timeList";

	public void scheduleLocalPush(int notifyId, long timeInMs, String title,
                                  String text, String stringIconResName, Context context) {

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// cancelAlarm builds an intent with the same action and request code; PendingIntent
		// matching compares those and ignores extras, so it finds the alarm set here.
		Intent intent = new Intent();
		intent.setAction("com.e_eduspace.TIMER_ACTION1");
		intent.putExtra("id", notifyId);

		SharedPreferences pref = context.getSharedPreferences(
				"LocalNotification", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Example: "Title", "Hi", "icon" is stored as "Title,Hi,icon", which AlarmReceiver splits
		// on commas.
		String message = String.format("%s,%s,%s", title, text,
				stringIconResName);
		editor.putString("message_" + notifyId, message);
		// commit writes synchronously, so the text is stored before the alarm can fire.
		editor.commit();

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				notifyId, intent, PendingIntent.FLAG_ONE_SHOT);
		// From API 19 set is inexact, so the system may deliver the broadcast later than timeInMs.
		am.set(AlarmManager.RTC_WAKEUP, timeInMs, pendingIntent);

		storeEntry(notifyId, timeInMs, context);

	}

	/**
	 * Same alarm as scheduleLocalPush but writes no text; it relies on "message_<id>" already
	 * being stored, as when restoreAlarms re-arms an entry.
	 */
	public void scheduleAlarm(int notifyId, long timeInMs, Context context) {

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent();
		intent.setAction("com.e_eduspace.TIMER_ACTION1");
		intent.putExtra("id", notifyId);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				notifyId, intent, PendingIntent.FLAG_ONE_SHOT);
		am.set(AlarmManager.RTC_WAKEUP, timeInMs, pendingIntent);

		storeEntry(notifyId, timeInMs, context);

	}

	/**
	 * removeMessage false keeps the stored text so the same id can be re-armed.
	 */
	public void cancelAlarm(int notifyId, Context context, boolean removeMessage) {

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent();
		intent.setAction("com.e_eduspace.TIMER_ACTION1");
		intent.putExtra("id", notifyId);

		if (removeMessage == true) {
			SharedPreferences pref = context.getSharedPreferences(
					"LocalNotification", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.remove("message_" + notifyId);
			editor.commit();
		}

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				notifyId, intent, PendingIntent.FLAG_ONE_SHOT);
		am.cancel(pendingIntent);
		removeEntry(notifyId, context);

	}

	/**
	 * The loop walks an in-memory copy: cancelAlarm and scheduleAlarm rewrite the stored list, but
	 * not this map. Example at curTime 2000: entry 3 at 1000 is dropped, entry 4 at 5000 is
	 * re-armed.
	 */
	public void restoreAlarms(Context context) {
		Map<Integer, String> list = loadEntries(context);
		Iterator<Map.Entry<Integer, String>> iter = list.entrySet().iterator();
		long curTime = System.currentTimeMillis();
		List<Integer> outdatedIds = new ArrayList<Integer>();

		while (iter.hasNext()) {
			Map.Entry<Integer, String> entry = iter.next();
			int notifyId = entry.getKey().intValue();
			// A value that is not a decimal long throws NumberFormatException and stops the
			// restore.
			long timeInMs = Long.parseLong(entry.getValue());
			cancelAlarm(notifyId, context, false);

			if (timeInMs < curTime)
				outdatedIds.add(notifyId);
			else
				scheduleAlarm(notifyId, timeInMs, context);
		}

		Log.i(tag, "curTime is " + curTime);

		// 清除老旧的Id
		if (outdatedIds.size() > 0) {
			// Removal waits until after the loop, because removing from the map while its iterator
			// is open would throw ConcurrentModificationException.
			for (int i = 0; i < outdatedIds.size(); ++i) {
				int notifyId = outdatedIds.get(i);
				// notifyId is boxed to Integer, so this removes by key.
				list.remove(notifyId);
			}

			saveEntries(list, context);
		}
	}

	public void cancelAll(Context context) {
		// Each cancelAlarm also removes that id from the stored list, so afterwards "timeList" is
		// empty; iteration stays on the loaded copy.
		Map<Integer, String> list = loadEntries(context);
		Iterator<Map.Entry<Integer, String>> iter = list.entrySet().iterator();

		while (iter.hasNext()) {
			Map.Entry<Integer, String> entry = iter.next();
			int notifyId = entry.getKey().intValue();
			cancelAlarm(notifyId, context, true);
		}
	}

	public void storeEntry(int notifyId, long timeInMs, Context context) {

		Map<Integer, String> list = loadEntries(context);
		// The time is kept as a decimal string; a put for an existing id replaces its time.
		list.put(notifyId, "" + timeInMs);
		saveEntries(list, context);
	}

	public void removeEntry(int notifyId, Context context) {

		Map<Integer, String> list = loadEntries(context);
		if (list.containsKey(notifyId) == true) {
			list.remove(notifyId);
		}
		// The list is rewritten even when the id was absent.
		saveEntries(list, context);
	}

	// 从SharedPreferences中获取全部的闹钟数据
	public Map<Integer, String> loadEntries(Context context) {
		Map<Integer, String> list = new HashMap<Integer, String>();
		SharedPreferences pref = context.getSharedPreferences(
				"LocalNotification", Context.MODE_PRIVATE);

		String timeList = "";
		if (pref.contains(listKey))
			timeList = pref.getString(listKey, "");

		// Format is "id_time" pairs joined by commas, e.g. "1_5000,2_9000"; a pair not splitting
		// into two parts is skipped, and a non-numeric id throws NumberFormatException.
		if (timeList.length() > 0) {
			String[] ps = timeList.split(",");
			for (int i = 0; i < ps.length; ++i) {
				String[] kv = ps[i].split("_");
				if (kv.length == 2) {
					int k = Integer.parseInt(kv[0]);
					String v = kv[1];
					list.put(k, v);
				}
			}
		}

		return list;
	}

	// 保存数据
	public void saveEntries(Map<Integer, String> list, Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				"LocalNotification", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		Iterator<Map.Entry<Integer, String>> iter = list.entrySet().iterator();
		StringBuilder builder = new StringBuilder();
		int idx = 0;
		while (iter.hasNext()) {
			Map.Entry<Integer, String> entry = iter.next();
			Integer notifyId = entry.getKey();
			String timeInMs = entry.getValue();

			// A comma goes only between pairs; HashMap order is unspecified, so pair order may
			// change between saves.
			if (idx > 0) {
				builder.append(String.format(",%d_%s", notifyId, timeInMs));
			} else {
				builder.append(String.format("%d_%s", notifyId, timeInMs));
			}
			idx++;
		}

		editor.putString(listKey, builder.toString());
		Log.i(tag, "notifyData is " + builder.toString());

		editor.commit();
	}
}
