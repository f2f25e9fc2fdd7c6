/*
 * Expands an AlarmData into one scheduling call per enabled alarm and per day, and leaves the
 * actual timer mechanism to subclasses through setAlarmByDay and cancelAlarmByDay. setAlarmData
 * first cancels whatever the stored data had scheduled, then stores and schedules the new data;
 * destroy cancels the same way. Setting and cancelling use one expansion rule, so they address the
 * same alarm/day pairs as long as the data has not changed in between.
 */
package com.jalreren.android.fan.videoalarm;

import android.content.Context;

import java.util.Set;

/**
 * 闹钟定时管理抽象类
 */
public abstract class AbstractAlarmManager {
	/** Application Context */
	protected Context context;
	/** 当前生效中的闹钟数据 */
	protected AlarmData alarmData;

	public AbstractAlarmManager(Context context) {
		this.context = context;
	}

	/**
	 * 设置全局闹钟数据，会自动取消前一个闹钟数据。
	 *
	 * @param alarmData 新的闹钟数据
	 */
	public void setAlarmData(AlarmData alarmData) {
		// Cancelling has to come before the field is replaced, because cancelAlarmData reads the
		// old data from this.alarmData; the argument must be non-null.
		cancelAlarmData();
		this.alarmData = alarmData;
		Set<AlarmData.Alarm> alarms = alarmData.getAlarms();
		if (alarmData.isEnabled() && alarms.size() > 0) {
			beforeSetAlarmData();
			for (AlarmData.Alarm alarm : alarms) {
				setAlarm(alarm);
			}
		}
	}

	/**
	 * Hook that runs once before any setAlarm call, and only when the global switch is on and at
	 * least one alarm exists.
	 */
	protected void beforeSetAlarmData() {
	}

	/**
	 * 设置单个闹钟数据
	 *
	 * @param alarm 单个闹钟数据
	 */
	protected void setAlarm(AlarmData.Alarm alarm) {
		if (!alarm.isEnabled()) {
			return;
		}
		// Example: days [2,5] leads to setAlarmByDay(alarm, 2) and then setAlarmByDay(alarm, 5);
		// an empty array leads to a single call with day 0.
		int[] days = alarm.getDays();
		if (days.length == 0) {
			days = new int[]{0};//0表示单次设置
		}
		for (int day : days) {
			setAlarmByDay(alarm, day);
		}
	}

	/**
	 * 根据日期设置闹钟触发机制
	 *
	 * @param alarm 单个闹钟
	 * @param day   0表示单次，1~7表示星期几
	 */
	protected abstract void setAlarmByDay(AlarmData.Alarm alarm, int day);

	/**
	 * 取消全局闹钟数据
	 */
	protected void cancelAlarmData() {
		if (alarmData == null) {
			return;
		}
		Set<AlarmData.Alarm> alarms = alarmData.getAlarms();
		if (alarmData.isEnabled() && alarms.size() > 0) {
			for (AlarmData.Alarm alarm : alarms) {
				cancelAlarm(alarm);
			}
		}
	}

	/**
	 * 取消单个闹钟数据
	 *
	 * @param alarm 单个闹钟数据
	 */
	protected void cancelAlarm(AlarmData.Alarm alarm) {
		if (!alarm.isEnabled()) {
			return;
		}
		int[] days = alarm.getDays();
		if (days.length == 0) {
			days = new int[]{0};//0表示单次设置
		}
		for (int day : days) {
			cancelAlarmByDay(alarm, day);
		}
	}

	protected abstract void cancelAlarmByDay(AlarmData.Alarm alarm, int day);

	/**
	 * 管理器销毁回调
	 */
	public void destroy() {
		cancelAlarmData();
	}
}
