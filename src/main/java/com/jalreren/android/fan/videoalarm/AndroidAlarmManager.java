/*
 * Schedules each alarm/day pair as a system AlarmManager alarm that fires a service PendingIntent
 * built from VideoAlarm.getTriggerIntent, and cancels a pair by rebuilding a matching
 * PendingIntent. Trigger times come from VideoAlarm.calcTriggerMsByDay and are read as wall-clock
 * milliseconds because RTC_WAKEUP is used, which also wakes the device.
 */
package com.jalreren.android.fan.videoalarm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 基于AlarmManager的闹钟定时器管理
 */
public class AndroidAlarmManager extends AbstractAlarmManager {

	private android.app.AlarmManager alarmManager;

	public AndroidAlarmManager(Context context) {
		super(context);
		alarmManager = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	@Override
	protected void setAlarmByDay(AlarmData.Alarm alarm, int day) {
		long triggerMsByDay = VideoAlarm.calcTriggerMsByDay(alarm, day);
		PendingIntent pendingIntent = getPendingIntent(alarm, day, triggerMsByDay);
		Log.d(getClass().getName(), "setAlarmByDay() key:" + VideoAlarm.getKey(alarm, day));
		// setExactAndAllowWhileIdle exists from API 23 and setExact from API 19; below 19, set is
		// the only option.
		if (android.os.Build.VERSION.SDK_INT >= 23) {
			//允许在Doze(低电耗模式)下执行
			alarmManager.setExactAndAllowWhileIdle(android.app.AlarmManager.RTC_WAKEUP, triggerMsByDay, pendingIntent);
		} else if (android.os.Build.VERSION.SDK_INT >= 19) {
			//精确闹钟
			alarmManager.setExact(android.app.AlarmManager.RTC_WAKEUP, triggerMsByDay, pendingIntent);
		} else {
			alarmManager.set(android.app.AlarmManager.RTC_WAKEUP, triggerMsByDay, pendingIntent);
		}
	}

	private PendingIntent getPendingIntent(AlarmData.Alarm alarm, int day, long triggerMsByDay) {
		Intent intent = VideoAlarm.getTriggerIntent(context, alarm, day, triggerMsByDay);
		intent.putExtra(VideoAlarm.EXTRA_ALARM_TRIGGER, getClass().getName());
		// The request code is always 1, so two alarm/day pairs get separate PendingIntents only if
		// their intents differ in action, data, type, component or categories. Extras do not
		// count, and FLAG_UPDATE_CURRENT overwrites the extras of a matching PendingIntent.
		if (android.os.Build.VERSION.SDK_INT >= 26) {
			//启动前台服务
			return PendingIntent.getForegroundService(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			return PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
	}

	@Override
	protected void cancelAlarmByDay(AlarmData.Alarm alarm, int day) {
		Log.d(getClass().getName(), "cancelAlarmByDay() key:" + VideoAlarm.getKey(alarm, day));
		// The intent is built with trigger time 0, so it matches the scheduled PendingIntent only
		// while getTriggerIntent keeps the trigger time out of the matched fields (action, data,
		// type, component, categories).
		alarmManager.cancel(getPendingIntent(alarm, day, 0L));
	}

	@Override
	public void destroy() {
		super.destroy();
	}
}
