/*
 * Tests the JS-facing methods of VideoAlarmWXModule: push, pull, startService, stopService and
 * playVideo. Each is called with two callbacks that store their data in answer, success in slot 0
 * and error in slot 1. Robolectric records service start requests without running them, so started
 * replays each request, using DemoServiceTest.nextStarted to find its intent. The AlarmManager
 * shadow counts scheduled alarms. Before each test the module gets a WXSDKInstance over the
 * application, and after each test every service built is destroyed.
 */
package com.jalreren.android.fan.videoalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VideoAlarmWXModuleTest {

    /**
     * Three alarms: 7:00 on days 2 and 4, a disabled 8:00 with no days, and 9:00 with no days. The
     * expected count of three scheduled alarms matches the first alarm's two days plus the third
     * alarm.
     */
    private static final String JSON = "{\"alarms\":[{\"poster\":\"p\",\"hour\":7,\"minute\":0,\"days\":[2,4]},"
            + "{\"poster\":\"p\",\"hour\":8,\"minute\":0,\"days\":[],\"enabled\":false},{\"poster\":\"p\",\"hour\":9,\"minute\":0,\"days\":[]}]}";

    private final Application app = RuntimeEnvironment.getApplication();
    private final VideoAlarmWXModule module = new VideoAlarmWXModule();
    /**
     * Each callback overwrites its slot, so a read always sees the latest answer of that kind.
     */
    private final Object[] answer = new Object[2];
    private final JSCallback success = data -> answer[0] = data;
    private final JSCallback error = data -> answer[1] = data;

    private final List<ServiceController<?>> services = new ArrayList<>();

    @Before
    public void createModule() {
        // JUnit builds a new test object for each test, so each test gets a fresh module with its
        // own page instance.
        module.mWXSDKInstance = new WXSDKInstance(app);
    }

    @After
    public void destroyServices() {
        // Destroying every service built keeps a test's services from outliving it.
        for (ServiceController<?> service : services) {
            service.destroy();
        }
    }

    private int scheduled() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size();
    }

    /** Starts the service that the module asked for, as Android would. */
    private <T extends Service> ServiceController<T> started(Class<T> type) {
        // The intent is the one the app asked to start; startCommand is called with flags 0 and
        // start id 1.
        ServiceController<T> service = Robolectric.buildService(type, DemoServiceTest.nextStarted(app, type)).create();
        services.add(service);
        return service.startCommand(0, 1);
    }

    private AlarmData pull() {
        module.pull(success, error);
        return (AlarmData) answer[0];
    }

    @Test
    public void pullAnswersNullBeforeAnyPush() {
        // The slot is preset to a non-null value so that the null assertion proves pull actually
        // answered null.
        answer[0] = "unset";
        assertNull(pull());
    }

    @Test
    public void pushSavesAndSchedulesEveryEnabledDay() {
        module.push(JSON, success, error);
        assertEquals("ok", answer[0]);
        // push answers ok, then the started DemoService is expected to leave the alarms scheduled.
        // Every saved trigger time lies in the future, the disabled alarm's included.
        started(DemoService.class);
        AlarmData saved = pull();
        assertEquals(3, saved.getAlarms().size());
        for (AlarmData.Alarm alarm : saved.getAlarms()) {
            assertTrue(alarm.getTriggerTimeMs() > System.currentTimeMillis());
        }
        assertEquals(3, scheduled());
    }

    @Test
    public void invalidJsonLeavesSavedDataAndScheduleAlone() {
        module.push(JSON, success, error);
        ServiceController<DemoService> service = started(DemoService.class);
        String saved = pull().toString();
        // Truncated JSON is pushed, and then the service is run again with a new start request and
        // start id 2. Both the saved text and the three scheduled alarms must be unchanged.
        module.push("{\"alarms\":[", success, error);
        service.withIntent(DemoServiceTest.nextStarted(app, DemoService.class)).startCommand(0, 2);
        assertEquals(saved, pull().toString());
        assertEquals(3, scheduled());
    }

    @Test
    public void startServiceRunsBothServicesInTheForeground() {
        module.startService(success, error);
        assertEquals("ok", answer[0]);
        for (Class<? extends Service> type : java.util.Arrays.asList(DemoService.class, RemoteService.class)) {
            // Both DemoService and RemoteService must have gone to the foreground with a
            // notification carrying this title.
            Notification notification = shadowOf(started(type).get()).getLastForegroundNotification();
            assertEquals("闹钟已开启", notification.extras.getString(Notification.EXTRA_TITLE));
        }
    }

    @Test
    public void stopServiceStopsDemoServiceWhichCancelsItsAlarmsAndStartsAgain() {
        module.push(JSON, success, error);
        ServiceController<DemoService> service = started(DemoService.class);
        module.stopService(success, error);
        // stopService must have asked to stop DemoService. The test destroys it by hand, after
        // removing it from the list so teardown does not destroy it twice, which leaves no alarms.
        // New start requests for both services must then be recorded.
        assertEquals(DemoService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        services.remove(service);
        service.destroy();
        assertEquals(0, scheduled());
        assertNotNull(DemoServiceTest.nextStarted(app, DemoService.class));
        assertNotNull(DemoServiceTest.nextStarted(app, RemoteService.class));
    }

    @Test
    public void playVideoMapsDocPathsAndPassesOtherStrings() {
        module.playVideo("_doc/x.mp4", success, error);
        Intent video = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        // A _doc/ path is mapped to a file in the app's data tree, found from the parent of the
        // external cache directory. Any other string is passed through as the intent data
        // unchanged.
        File doc = new File(app.getExternalCacheDir().getParent(), "apps/__UNI__8A57EF0/doc/x.mp4");
        assertEquals(doc.getAbsolutePath(), video.getDataString());

        module.playVideo("https://example.org/v.mp4", success, error);
        assertEquals("https://example.org/v.mp4", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void aThrowingCallAnswersTheErrorCallback() {
        // A null path throws inside the module. The module answers the error callback with a map
        // holding the exception's simple class name and a message, and never calls success.
        module.playVideo(null, success, error);
        Map<?, ?> failure = (Map<?, ?>) answer[1];
        assertEquals("NullPointerException", failure.get("errType"));
        assertNotNull(failure.get("errMsg"));
        assertNull(answer[0]);
    }
}
