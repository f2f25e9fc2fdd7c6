/*
 * Exercises ContextUtils against Robolectric's shadowed PowerManager and PackageManager. The
 * battery-optimisation request starts an activity only when something can handle it and the
 * package is not yet exempt. The screen wake lock is taken only while the device is not
 * interactive, and the CPU lock is held with its own tag.
 */
package com.jalreren.android.fan.videoalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContextUtilsTest {

    @Test
    public void asksForBatteryExemptionOnlyWhenNotExemptAndSomethingAnswers() {
        // Robolectric's package manager knows no handler for the settings action at first, so this
        // first request starts nothing.
        Activity activity = Robolectric.setupActivity(io.dcloud.PandoraEntry.class);
        ContextUtils.requestIgnoreBatteryOptimization(activity);
        assertNull("no settings screen", shadowOf(activity).getNextStartedActivity());

        // Registers an activity whose filter matches the request's action, default category and
        // package scheme, which makes the request resolvable.
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.Request");
        IntentFilter filter = new IntentFilter(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("package");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(settings);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(settings, filter);
        ContextUtils.requestIgnoreBatteryOptimization(activity);
        Intent request = shadowOf(activity).getNextStartedActivity();
        // The request is aimed at the matching activity, and its data is the package URI of the
        // app under test.
        assertEquals(settings, request.getComponent());
        assertEquals("package:uni.UNI8A57EF0", request.getDataString());

        // Once the package is marked exempt, a third request starts nothing even though a handler
        // now exists.
        shadowOf(activity.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations("uni.UNI8A57EF0", true);
        ContextUtils.requestIgnoreBatteryOptimization(activity);
        assertNull("already exempt", shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wakesTheScreenOnlyWhenOffAndHoldsTheCpu() {
        Activity activity = Robolectric.setupActivity(io.dcloud.PandoraEntry.class);
        // The shadowed PowerManager reports interactive by default, so wakeScreen returns null and
        // takes no lock.
        assertNull(ContextUtils.wakeScreen(activity));
        shadowOf(activity.getSystemService(PowerManager.class)).setIsInteractive(false);
        PowerManager.WakeLock screen = ContextUtils.wakeScreen(activity);
        assertTrue(screen.isHeld());
        assertEquals("WakeUp:Screen", shadowOf(screen).getTag());
        // wakeCpu returns a lock that is already held, tagged apart from the screen lock.
        PowerManager.WakeLock cpu = ContextUtils.wakeCpu(activity);
        assertTrue(cpu.isHeld());
        assertEquals("WakeUp:Cpu", shadowOf(cpu).getTag());
    }
}
