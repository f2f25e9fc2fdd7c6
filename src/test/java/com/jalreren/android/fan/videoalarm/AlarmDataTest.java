/*
 * Checks how AlarmData.from parses a JSON alarm list: days are sanitised, omitted fields get
 * defaults, and alarms at the same time stay separate. Output of toString must parse back to the
 * same text, and bad input must raise IllegalArgumentException.
 */
package com.jalreren.android.fan.videoalarm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlarmDataTest {

    @Test
    public void parsesDaysSortedUniqueAndInRangeWithDefaultsAndKeepsAlarmsAtTheSameTime() {
        // Days [5,2,5,9] become [2,5]: the duplicate 5 is dropped, 9 is out of range and the rest
        // are sorted; [0,8] has no valid day at all.
        AlarmData data = AlarmData.from("{\"alarms\":[{\"poster\":\"p\",\"hour\":7,\"minute\":5,\"days\":[5,2,5,9]},"
                + "{\"poster\":\"p\",\"hour\":7,\"minute\":5,\"days\":[0,8]}]}");
        assertTrue(data.isEnabled());
        AlarmData.Alarm[] alarms = data.getAlarms().toArray(new AlarmData.Alarm[0]);
        assertEquals("same hour and minute, other days", 2, alarms.length);
        assertArrayEquals(new int[]{2, 5}, alarms[0].getDays());
        assertArrayEquals("no valid day: one-shot", new int[0], alarms[1].getDays());
        assertEquals("视频闹钟", alarms[0].getTitle());
        assertEquals("", alarms[0].getVideo());
        assertTrue(alarms[0].isEnabled());
        // Serialising, parsing and serialising again must give identical text, so toString has to
        // write every field that from reads back.
        assertEquals(data.toString(), AlarmData.from(data.toString()).toString());
    }

    @Test
    public void rejectsInvalidJsonAndMissingRequiredFields() {
        // The three inputs are text that is not JSON, an object with no alarms array, and an alarm
        // without poster; a normal return fails the test with the offending input as the message.
        for (String json : new String[]{"not json", "{}", "{\"alarms\":[{\"hour\":7,\"minute\":0,\"days\":[]}]}"}) {
            try {
                AlarmData.from(json);
                throw new AssertionError(json);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
