/*
 * Stores, schedules and fires video alarms. push hands alarm JSON to DemoService. pull reads the
 * saved data back from a private file. saveAlarmData recomputes due trigger times and then writes
 * that file. tryTriggerAlarms takes the enabled, unexpired alarms due within 500 ms, broadcasts
 * the first one's video to VideoReceiver, counts the trigger, disables one-shot alarms and saves.
 * calcTriggerMs and calcTriggerMsByDay share one static Calendar to find an alarm's next
 * whole-minute time.
 */
package com.jalreren.android.fan.videoalarm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

public class VideoAlarm {


    /**
     * Extra key for the alarm's toString() text on trigger intents.
     */
    public static final String EXTRA_ALARM_INFO = "ALARM_INFO";

    /**
     * Extra key for the alarm JSON that push passes to DemoService.
     */
    public static final String EXTRA_ALARM_DATA = "ALARM_DATA";

    public static final String EXTRA_ALARM_TRIGGER = "ALARM_TRIGGER";

    /**
     * Extra key for the planned trigger time in epoch milliseconds.
     */
    public static final String EXTRA_ALARM_TRIGGER_TIME_MS = "ALARM_TRIGGER_TIME_MS";

    /**
     * Extra key for the day value, where 0 means any day.
     */
    public static final String EXTRA_ALARM_DAY = "ALARM_DAY";



    /**
     * Calendar.getInstance uses the default time zone and locale, so trigger times follow local
     * wall-clock time.
     */
    private static final Calendar calendar = Calendar.getInstance();

    /** Alarms due within this allowance count as due now, when fired and when rescheduled. */
    private static final long DUE_ALLOWANCE_MS = 500L;

    /**
     * Returns a new object on each call, so no state is shared between callers except the file.
     */
    public static VideoAlarm getInstance(Context context) {
        return new VideoAlarm(context);
    }

    public static String getKey(AlarmData.Alarm alarm, int day) {
        // For day 2 at 7:05 this gives "2_7:5", since minutes are not zero-padded.
        return day + "_" + alarm.getHour() + ":" + alarm.getMinute();
    }

    public static Intent getTriggerIntent(Context context, AlarmData.Alarm alarm, int day, long triggerTimeMs) {
        Intent intent = new Intent(context, DemoService.class);
        // Intent.filterEquals compares categories, so the key keeps intents for different day and
        // time slots distinct.
        intent.addCategory(getKey(alarm, day));
        intent.putExtra(EXTRA_ALARM_INFO, alarm.toString());
        intent.putExtra(EXTRA_ALARM_DAY, day);
        intent.putExtra(EXTRA_ALARM_TRIGGER_TIME_MS, triggerTimeMs);
        return intent;
    }

    /**
     * Day 0 means any day. Otherwise day is a Calendar.DAY_OF_WEEK value (1 = Sunday .. 7 =
     * Saturday). The result is on a whole minute, after the minute that holds now + 500 ms.
     */
    public static long calcTriggerMsByDay(AlarmData.Alarm alarm, int day) {

        // This one static Calendar is reused; setTimeInMillis below resets its time before each
        // use.
        // 从一分钟后开始计算
        // Counted from past the 500 ms allowance within which an alarm is due now, so an alarm
        // fired early moves on to its next time.
        calendar.setTimeInMillis(System.currentTimeMillis() + DUE_ALLOWANCE_MS + 60000L);

        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Example: now 08:30:20.700 plus 500 ms plus 60 s is 08:31:21.200, giving triggerMs
        // 08:31:00. An 08:31 alarm equals it and stays today, while an 08:30 alarm is earlier and
        // moves on.
        long triggerMs = calendar.getTimeInMillis();

        calendar.set(Calendar.HOUR_OF_DAY, alarm.getHour());
        calendar.set(Calendar.MINUTE, alarm.getMinute());

        boolean weekly = (day != 0);

        if (weekly) {
            // 星期几？
            calendar.set(Calendar.DAY_OF_WEEK, day);
        }

        // 定时时间已过？
        if (calendar.getTimeInMillis() < triggerMs) {
            // Calendar.DATE and DAY_OF_MONTH are the same field, so both branches add days. Adding
            // 7 brings a past weekday into the coming week, and adding 1 brings a passed daily
            // time to tomorrow.
            calendar.add(weekly ? Calendar.DATE : Calendar.DAY_OF_MONTH, weekly ? 7 : 1);
        }

        return calendar.getTimeInMillis();
    }

    /**
     * Returns the earliest time over the alarm's days, e.g. days {2, 6} checked on a Wednesday
     * pick Friday. An empty days array is treated as daily, using day 0.
     */
    public static long calcTriggerMs(AlarmData.Alarm alarm) {

        if (alarm.getDays().length > 0) {
            long ms = Long.MAX_VALUE;
            for (int day : alarm.getDays()) {
                long dayMs = calcTriggerMsByDay(alarm, day);
                if (ms > dayMs) {
                    ms = dayMs;
                }
            }
            return ms;
        } else {
            return calcTriggerMsByDay(alarm, 0);
        }
    }


    // 文件名
    private final String alarmDataFile = "alarmData.json";

    private final Context context;

    public VideoAlarm(Context context) {
        this.context = context;
    }

    // 日志方法
    private void logThrowable(Throwable throwable) {
        Log.e(getClass().getName(), throwable.getMessage(), throwable);
    }

    public void startService() {
        // Both services are started with null as the second argument.
        DemoService.startDemoService(context, null);
        RemoteService.startRemoteService(context, null);
    }

    public void stopService() {
        // Only DemoService is stopped here.
        context.stopService(new Intent(context, DemoService.class));
    }

    public void playVideo(Uri data) {
        Intent intent = new Intent(context, VideoActivity.class);
        // REORDER_TO_FRONT brings an existing VideoActivity forward. NEW_TASK is required when
        // context is not an Activity, such as a service or receiver.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(data);
        context.startActivity(intent);
    }

    /**
     * 拉取闹钟数据
     */
    public AlarmData pull() {
        // A missing file and an IOException while reading both give null, so callers cannot tell
        // them apart.
        if (!context.getFileStreamPath(alarmDataFile).exists()) {
            Log.d(getClass().getName(), "pull()=>"+ alarmDataFile+" not exists");
            return null;
        }
        FileInputStream fileInputStream = null;
        try {

            fileInputStream = context.openFileInput(alarmDataFile);
            return AlarmData.from(fileInputStream);
        } catch (IOException e) {
            logThrowable(e);
            return null;
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    logThrowable(e);
                }
            }
        }
    }

    /**
     * 开启服务，保存闹钟数据
     */
    public boolean push(String jsonStr) {
        // The file is not written here; DemoService receives the JSON as an extra. The method
        // returns true once the start is requested.
        Intent intent = new Intent(context, DemoService.class);
        intent.putExtra(EXTRA_ALARM_DATA, jsonStr);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O, a service started this way must call startForeground soon after it
            // starts.
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
        return true;
    }

    // 尝试触发闹钟
    public Set<AlarmData.Alarm> tryTriggerAlarms(AlarmData alarmData) {
        Set<AlarmData.Alarm> alarms = getNeedTriggerAlarms(alarmData);
        if (alarms.size() > 0) {
            // The video plays before the counts change.
            playAlarmVideos(alarms);
        }

        for (AlarmData.Alarm alarm : alarms) {
            alarm.setTriggerCount(alarm.getTriggerCount() + 1);
            if (alarm.getDays().length == 0) {
                // 不重复的闹钟禁用掉
                alarm.setEnabled(false);
            }
        }

        if (alarms.size() > 0) {
            // saveAlarmData moves these alarms to their next slot, because their trigger times are
            // within the due allowance.
            saveAlarmData(alarmData);
        }

        return alarms;
    }

    // 播放闹钟视频
    private void playAlarmVideos(final Set<AlarmData.Alarm> alarms) {
        // The broadcast is sent on a new thread. Only the first alarm in TreeSet order supplies
        // the video.
        new Thread() {
            @Override
            public void run() {
                Intent intent = new Intent(context, VideoReceiver.class);
                intent.setAction(VideoReceiver.class.getName());
                intent.setData(UniappUtils.getUri(context, alarms.iterator().next().getVideo()));
                context.sendBroadcast(intent);
            }
        }.start();
    }

    // 获取需要触发的闹钟
    private Set<AlarmData.Alarm> getNeedTriggerAlarms(AlarmData data) {
        // Null data, disabled data and an empty or null alarm set all give an empty immutable set.
        if (data == null || !data.isEnabled()) {
            return Collections.emptySet();
        }

        Set<AlarmData.Alarm> alarms = data.getAlarms();

        if (alarms == null || alarms.isEmpty()) {
            return Collections.emptySet();
        }

        // The TreeSet needs AlarmData.Alarm to be Comparable, and alarms that compare equal
        // collapse into one entry.
        TreeSet<AlarmData.Alarm> need = new TreeSet<>();

        long now = System.currentTimeMillis() + DUE_ALLOWANCE_MS;

        for (AlarmData.Alarm alarm : alarms) {

            // Example: trigger at 08:00:00.000 and clock at 07:59:59.600 give now = 08:00:00.100,
            // so the alarm is due. An expire time of 0 or less means no expiry.
            if (alarm.isEnabled()
                    && alarm.getTriggerTimeMs() <= now
                    && (alarm.getExpireTimeMs() <= 0L || now <= alarm.getExpireTimeMs())
            ) {
                need.add(alarm);
            }
        }

        return need;
    }

    // 保存闹钟数据
    public boolean saveAlarmData(AlarmData alarmData) {
        FileOutputStream fileOutputStream = null;
        try {

            // 获取闹钟数据，刷新下触发时间
            long currentMs = System.currentTimeMillis() + DUE_ALLOWANCE_MS;
            // Only times due within the 500 ms allowance are recalculated, disabled alarms
            // included; later times are kept.
            for (AlarmData.Alarm alarm : alarmData.getAlarms()) {
                if (alarm.getTriggerTimeMs() <= currentMs) {
                    alarm.setTriggerTimeMs(calcTriggerMs(alarm));
                }
            }

            // 保存闹钟数据
            String str = alarmData.toString();

            Log.d(getClass().getName(), "saveAlarmData()<="+str);
            fileOutputStream = context.openFileOutput(alarmDataFile, Context.MODE_PRIVATE);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            fileOutputStream.write(str.getBytes());
            // true is returned before close runs, and a failed close is only logged.
            return true;
        } catch (IOException e) {
            logThrowable(e);
            return false;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    logThrowable(e);
                }
            }
        }
    }

}
