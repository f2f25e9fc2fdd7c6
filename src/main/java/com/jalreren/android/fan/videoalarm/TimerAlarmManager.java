/*
 * Schedules alarms with a java.util.Timer as one concrete AbstractAlarmManager. beforeSetAlarmData
 * must run before setAlarmByDay, because it creates the Timer that setAlarmByDay schedules on.
 * cancelAlarmData stops that Timer together with every task on it. When a task fires, it builds
 * VideoAlarm's trigger intent, tags it with the task's class name and starts that service.
 */
package com.jalreren.android.fan.videoalarm;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TimerAlarmManager extends AbstractAlarmManager {


    private Timer timer;

    public TimerAlarmManager(Context context) {
        super(context);
    }

    @Override
    protected void beforeSetAlarmData() {
        timer = new Timer();
    }

    @Override
    protected void cancelAlarmData() {
        if(timer != null){
            timer.cancel();
        }
    }

    @Override
    protected void cancelAlarmByDay(AlarmData.Alarm alarm, int day) {
    }

    @Override
    protected void setAlarmByDay(AlarmData.Alarm alarm, int day) {
        AlarmTask timerTask = createTimeTask(alarm, day);
        Log.d(getClass().getName(), "setAlarmByDay() key:"+VideoAlarm.getKey(alarm, day));
        // Day 0 gets a single run at its first trigger time. Any other day repeats every
        // INTERVAL_DAY * 7 ms from that time, so once a week.
        if(day == 0){
            timer.schedule(timerTask, new Date(timerTask.firstTriggerMs));
        } else {
            timer.scheduleAtFixedRate(timerTask, new Date(timerTask.firstTriggerMs), AlarmManager.INTERVAL_DAY * 7);
        }
    }

    private AlarmTask createTimeTask(AlarmData.Alarm alarm, int day){
        return new AlarmTask(context, alarm, day);
    }
    private static class AlarmTask extends TimerTask {

        private Context context;
        private long firstTriggerMs;
        private AlarmData.Alarm alarm;
        private int day;

        public AlarmTask(Context context, AlarmData.Alarm alarm, int day) {
            super();
            this.context = context;
            this.day = day;
            this.alarm = alarm;
            // Computed once, so every weekly run passes the same first trigger time to
            // getTriggerIntent.
            this.firstTriggerMs = VideoAlarm.calcTriggerMsByDay(alarm, day);
        }
        @Override
        public void run() {
            Log.d(getClass().getName(), ".run()");
            Intent intent = VideoAlarm.getTriggerIntent(context, alarm, day, firstTriggerMs);
            intent.putExtra(VideoAlarm.EXTRA_ALARM_TRIGGER, getClass().getName());
            // API 26+ needs startForegroundService for a start from this background Timer thread.
            if (android.os.Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }

    }

}
