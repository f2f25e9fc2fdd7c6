/*
 * Runs DemoService under Robolectric and checks what it brings about, feeding it alarm data
 * through the alarmData.json file or an intent extra. The checks cover the video screen and
 * rescheduling for due alarms, a CPU wake lock held only near an alarm, and the one-pixel activity
 * on screen off. They also cover service starts on time ticks, the foreground notification's tap
 * target, and the AIDL binder, called both directly and across a parcel. Each test builds at most
 * one controller through start, and the After method destroys it. The static helpers nextStarted
 * and await are shared with the other service tests.
 */
package com.jalreren.android.fan.videoalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.FileOutputStream;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class DemoServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<DemoService> service;

    @After
    public void destroy() {
        if (service != null) {
            service.destroy();
        }
    }

    private DemoService start(Intent intent) {
        // Creates the service and delivers one start command with start id 1; later commands in
        // the same test use higher ids.
        service = Robolectric.buildService(DemoService.class, intent).create().startCommand(0, 1);
        return service.get();
    }

    private void save(String json) throws Exception {
        // Writes the JSON to the app-private file alarmData.json before the service starts,
        // replacing any earlier content.
        try (FileOutputStream out = app.openFileOutput("alarmData.json", Context.MODE_PRIVATE)) {
            out.write(json.getBytes());
        }
    }

    private static String alarm(String title, long triggerTimeMs, String days) {
        return "{\"title\":\"" + title + "\",\"poster\":\"p\",\"hour\":3,\"minute\":0,\"video\":\"http://v/" + title
                + ".mp4\",\"triggerTimeMs\":" + triggerTimeMs + ",\"days\":" + days + "}";
    }

    /**
     * Drains started-service intents until one targets the given class; intents for other classes
     * are consumed on the way, and null means none was queued.
     */
    static Intent nextStarted(Application app, Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** Waits up to 12 s for what the services' own threads bring about, running the main looper meanwhile. */
    static <T> T await(Supplier<T> result) throws InterruptedException {
        // Polls up to 600 times at 20 ms apart, 600 × 20 ms = 12 s, idling the main looper each
        // round so posted work runs; returns the first non-null result, or null on timeout.
        T value = null;
        for (int i = 0; i < 600 && value == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            value = result.get();
        }
        return value;
    }

    @Test
    public void dueAlarmOpensVideoScreenAndIsRescheduled() throws Exception {
        long now = System.currentTimeMillis();
        // Both alarms are already due, 2 s and 1 s ago; the one-shot alarm has no days, the weekly
        // one has all seven.
        save("{\"alarms\":[" + alarm("once", now - 2000, "[]") + "," + alarm("weekly", now - 1000, "[1,2,3,4,5,6,7]") + "]}");
        start(new Intent(app, DemoService.class));

        Intent video = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        // The screen that opens plays the video of the alarm that fell due first.
        assertEquals("http://v/once.mp4", video.getDataString());

        AlarmData saved = VideoAlarm.getInstance(app).pull();
        for (AlarmData.Alarm alarm : saved.getAlarms()) {
            // After firing, each alarm counts one trigger, stays enabled only if it repeats on
            // some day, and has its next trigger time in the future.
            assertEquals(1, alarm.getTriggerCount());
            assertEquals(alarm.getDays().length > 0, alarm.isEnabled());
            assertTrue(alarm.getTriggerTimeMs() > now);
        }
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Seven scheduled alarms, one per day of the weekly alarm; the spent one-shot alarm adds
        // none.
        assertEquals(7, shadowOf(alarmManager).getScheduledAlarms().size());
    }

    @Test
    public void holdsCpuWakeLockOnlyWithinFifteenMinutesOfAnAlarm() throws Exception {
        long now = System.currentTimeMillis();
        // An alarm 14 minutes ahead is inside the 15-minute window, so starting the service takes
        // a CPU wake lock.
        save("{\"alarms\":[" + alarm("soon", now + 14 * 60 * 1000, "[]") + "]}");
        start(new Intent(app, DemoService.class));
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        // New data pushed through the intent extra moves the only alarm 16 minutes ahead, outside
        // the window, and the same lock must then be released.
        Intent push = new Intent(app, DemoService.class)
                .putExtra(VideoAlarm.EXTRA_ALARM_DATA, "{\"alarms\":[" + alarm("later", now + 16 * 60 * 1000, "[]") + "]}");
        service.withIntent(push).startCommand(0, 2);
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void screenOffOpensOnePxActivityAndTimeTickStartsBothServices() {
        start(new Intent(app, DemoService.class));
        // Screen-off and time-tick broadcasts are delivered on the main looper, hence the idle
        // after each send.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OnePxActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Empties the started-service queue so the starts found below come from the time tick
        // alone.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(nextStarted(app, DemoService.class));
        assertNotNull(nextStarted(app, RemoteService.class));
    }

    @Test
    public void notificationTapOpensTheHostEntry() throws Exception {
        // The service's foreground notification must carry this title, and sending its content
        // intent must open the host's entry activity, which must also resolve in the manifest.
        Notification notification = shadowOf(start(new Intent(app, DemoService.class))).getLastForegroundNotification();
        assertEquals("闹钟已开启", notification.extras.getString(Notification.EXTRA_TITLE));
        notification.contentIntent.send();
        Intent entry = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, "io.dcloud.PandoraEntry"), entry.getComponent());
        assertNotNull(app.getPackageManager().resolveActivity(entry, 0));
    }

    @Test
    public void bindersReachTheServicesInProcessAndThroughAParcel() throws Exception {
        // Clears earlier logs so only the two basicTypes calls below are counted.
        ShadowLog.clear();
        // Binding in-process hands back the stub itself, so this call runs without marshalling.
        IMyAidlInterface local = IMyAidlInterface.Stub.asInterface(start(new Intent(app, DemoService.class)).onBind(null));
        local.basicTypes(1, 2L, true, 3f, 4d, "in-process");

        RemoteService remote = Robolectric.buildService(RemoteService.class).create().get();
        final android.os.IBinder binder = remote.onBind(null);
        // Wrapping the remote binder in a plain Binder makes asInterface find no local interface
        // and return a proxy, so the call below travels through a Parcel.
        IMyAidlInterface proxy = IMyAidlInterface.Stub.asInterface(new android.os.Binder() {
            @Override
            protected boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                    throws android.os.RemoteException {
                return binder.transact(code, data, reply, flags);
            }
        });
        assertFalse(proxy instanceof IMyAidlInterface.Stub);
        proxy.basicTypes(1, 2L, true, 3f, 4d, "parcel");
        int calls = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("basicTypes")) {
                calls++;
            }
        }
        assertEquals(2, calls);
        // onDestroy is called directly because this service's controller is not kept for the After
        // method.
        remote.onDestroy();
    }
}
