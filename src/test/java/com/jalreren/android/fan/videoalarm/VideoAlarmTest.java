/*
 * Tests VideoAlarm.tryTriggerAlarms on AlarmData parsed from JSON, and
 * VideoAlarm.calcTriggerMsByDay. alarm builds one alarm's JSON and fire returns the sorted titles
 * of the alarms that trigger. The first test uses the real clock. The second instruments the app
 * package so that its clock follows Robolectric's SystemClock.
 */
package com.jalreren.android.fan.videoalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class VideoAlarmTest {

    /**
     * Only the title, trigger time, expiry and enabled flag vary; 7:00 on day 1 stays fixed, and
     * an expiry of 0 is treated as no expiry.
     */
    private static String alarm(String title, long triggerTimeMs, long expireTimeMs, boolean enabled) {
        return "{\"title\":\"" + title + "\",\"poster\":\"p\",\"hour\":7,\"minute\":0,\"days\":[1],\"enabled\":" + enabled
                + ",\"triggerTimeMs\":" + triggerTimeMs + ",\"expireTimeMs\":" + expireTimeMs + "}";
    }

    private static Set<String> fire(String json) {
        Set<String> titles = new TreeSet<>();
        for (AlarmData.Alarm alarm : VideoAlarm.getInstance(RuntimeEnvironment.getApplication()).tryTriggerAlarms(AlarmData.from(json))) {
            titles.add(alarm.getTitle());
        }
        return titles;
    }

    @Test
    public void dueAlarmsAreEnabledUnexpiredAndWithinHalfASecond() {
        long now = System.currentTimeMillis();
        // allowance is 400 ms ahead, inside the half second, so it fires; future is 5 s ahead and
        // does not. expired ended 500 ms ago and disabled is off, so neither fires. unexpired ends
        // a minute from now and noExpiry has expiry 0, so both fire.
        String alarms = "[" + alarm("allowance", now + 400, 0, true) + "," + alarm("future", now + 5000, 0, true) + ","
                + alarm("expired", now - 1000, now - 500, true) + "," + alarm("disabled", now - 1001, 0, false) + ","
                + alarm("unexpired", now - 2000, now + 60000, true) + "," + alarm("noExpiry", now - 3000, 0, true) + "]";
        assertEquals(new TreeSet<>(java.util.Arrays.asList("allowance", "noExpiry", "unexpired")), fire("{\"alarms\":" + alarms + "}"));
        // A top-level enabled of false stops every alarm, even the ones that fired above.
        assertTrue(fire("{\"enabled\":false,\"alarms\":" + alarms + "}").isEmpty());
    }

    /** The app's own System.currentTimeMillis() follows the test's SystemClock here. */
    @Test
    @Config(instrumentedPackages = "com.jalreren.android.fan.videoalarm")
    public void anAlarmFiredWithinTheAllowanceMovesOnAndDoesNotFireTwice() {
        long due = 1767225600000L; // a whole minute
        // The clock is set 300 ms before the alarm is due, inside the allowance. Hour and minute
        // come from the local calendar, and all seven days are listed, so the alarm matches
        // whatever weekday the due time falls on.
        SystemClock.setCurrentTimeMillis(due - 300);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(due);
        AlarmData data = AlarmData.from("{\"alarms\":[{\"poster\":\"p\",\"hour\":" + at.get(Calendar.HOUR_OF_DAY)
                + ",\"minute\":" + at.get(Calendar.MINUTE) + ",\"days\":[1,2,3,4,5,6,7],\"triggerTimeMs\":" + due + "}]}");
        VideoAlarm videoAlarm = VideoAlarm.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(1, videoAlarm.tryTriggerAlarms(data).size());

        // At 100 ms past due the same data must not fire again; a trigger count of 1 shows the
        // first call recorded the trigger and moved the alarm on.
        SystemClock.setCurrentTimeMillis(due + 100);
        assertTrue(videoAlarm.tryTriggerAlarms(data).isEmpty());
        assertEquals(1, data.getAlarms().iterator().next().getTriggerCount());
    }

    private static long minute(Calendar calendar, int addDays) {
        // Works on a clone so the caller's calendar is unchanged; seconds and milliseconds are
        // zeroed because trigger times fall on whole minutes.
        Calendar copy = (Calendar) calendar.clone();
        copy.set(Calendar.SECOND, 0);
        copy.set(Calendar.MILLISECOND, 0);
        copy.add(Calendar.DATE, addDays);
        return copy.getTimeInMillis();
    }

    private static long next(Calendar at, int day) {
        // Builds an alarm at the calendar's hour and minute with no days, and passes the weekday
        // as calcTriggerMsByDay's second argument.
        return VideoAlarm.calcTriggerMsByDay(AlarmData.Alarm.from("{\"poster\":\"p\",\"hour\":" + at.get(Calendar.HOUR_OF_DAY)
                + ",\"minute\":" + at.get(Calendar.MINUTE) + ",\"days\":[]}"), day);
    }

    @Test
    public void nextTriggerIsTheComingTimeOrRollsADayOrAWeekForward() {
        Calendar ahead = Calendar.getInstance();
        ahead.add(Calendar.MINUTE, 30);
        // Half an hour ahead with day 0 gives today's time. This uses ahead's own date, so the
        // test also holds when the half hour crosses midnight.
        assertEquals(minute(ahead, 0), next(ahead, 0));

        Calendar past = Calendar.getInstance();
        past.add(Calendar.MINUTE, -30);
        // Half an hour past with day 0 rolls to tomorrow; giving today's DAY_OF_WEEK rolls a full
        // week forward instead.
        assertEquals(minute(past, 1), next(past, 0));
        assertEquals(minute(past, 7), next(past, past.get(Calendar.DAY_OF_WEEK)));
    }
}
