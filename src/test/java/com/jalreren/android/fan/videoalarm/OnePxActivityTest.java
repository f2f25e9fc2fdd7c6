/*
 * Checks OnePxActivity while the screen is off: it stays open, starts DemoService and
 * RemoteService, and binds both. When the screen comes on it finishes, and destroying it unbinds
 * both services.
 */
package com.jalreren.android.fan.videoalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OnePxActivityTest {

    @Test
    public void startsAndBindsBothServicesUntilTheScreenIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        // The screen is marked off before setup, the state in which the activity is expected to
        // stay open.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        ActivityController<OnePxActivity> controller = Robolectric.buildActivity(OnePxActivity.class).setup();
        assertFalse(controller.get().isFinishing());
        assertNotNull(DemoServiceTest.nextStarted(app, DemoService.class));
        assertNotNull(DemoServiceTest.nextStarted(app, RemoteService.class));
        // One binding per service, two in all.
        assertEquals(2, shadowOf(app).getBoundServiceConnections().size());

        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(true);
        // The screen-on broadcast is queued on the main looper; idling delivers it, after which
        // the activity must be finishing.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        // Destroying the activity releases both bindings.
        assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
    }
}
