/*
 * Verifies that AndroidAlarmManager.setAlarmData replaces what was scheduled instead of adding to
 * it. After two data sets, only the alarm from the second one is scheduled, and data marked
 * disabled leaves nothing scheduled.
 */
package com.jalreren.android.fan.videoalarm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidAlarmManagerTest {

    @Test
    public void newDataCancelsThePreviousAlarmsFirst() {
        Application app = RuntimeEnvironment.getApplication();
        AndroidAlarmManager manager = new AndroidAlarmManager(app);
        manager.setAlarmData(AlarmData.from("{\"alarms\":[{\"poster\":\"p\",\"hour\":7,\"minute\":0,\"days\":[2,3]}]}"));
        manager.setAlarmData(AlarmData.from("{\"alarms\":[{\"poster\":\"p\",\"hour\":8,\"minute\":0,\"days\":[4]}]}"));
        ShadowAlarmManager alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarmManager.getScheduledAlarms();
        assertEquals(1, alarms.size());
        // The PendingIntent's saved intent carries one category built from day, hour and minute:
        // day 4 at 8:00 gives 4_8:0, with the minute not zero-padded.
        assertEquals("4_8:0", shadowOf(alarms.get(0).operation).getSavedIntent().getCategories().iterator().next());

        // With enabled false, the alarm in this data is not scheduled and the 8:00 alarm from
        // before is cancelled.
        manager.setAlarmData(AlarmData.from("{\"enabled\":false,\"alarms\":[{\"poster\":\"p\",\"hour\":9,\"minute\":0,\"days\":[]}]}"));
        assertEquals(0, alarmManager.getScheduledAlarms().size());
    }
}
