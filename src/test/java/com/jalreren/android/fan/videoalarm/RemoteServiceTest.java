/*
 * Creates RemoteService and checks each way it keeps DemoService running. The checks cover a timer
 * that starts DemoService, a pending job for MyJobService, a 15-minute repeating alarm aimed at
 * DemoService, and an account set up for periodic automatic sync. Finally, losing the service
 * binding must start DemoService again.
 */
package com.jalreren.android.fan.videoalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class RemoteServiceTest {

    /**
     * The sync authority whose settings are checked for the account.
     */
    private static final String PROVIDER = "com.jalreren.android.fan.videoalarm.account.provider";

    @Test
    public void keepsDemoServiceAliveByTimerBindingJobAlarmAndSync() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<RemoteService> remote = Robolectric.buildService(RemoteService.class).create();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        AccountManager accounts = AccountManager.get(app);
        // The timer's start intent is polled for with await, up to 12 s, rather than read at once.
        Intent started = DemoServiceTest.await(() -> DemoServiceTest.nextStarted(app, DemoService.class));
        assertNotNull("the timer starts DemoService", started);
        assertEquals(MyJobService.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());

        // The next scheduled alarm must repeat every 15 minutes, and its PendingIntent must target
        // DemoService.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm.getIntervalMs());
        assertEquals(DemoService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Looks the account up by its type; indexing at 0 fails the test with an exception if none
        // was added.
        Account account = accounts.getAccountsByType("com.jalreren.android.fan.videoalarm")[0];
        assertEquals(1, ContentResolver.getIsSyncable(account, PROVIDER));
        assertTrue(ContentResolver.getSyncAutomatically(account, PROVIDER));
        // Periodic sync periods are given in seconds, so 15 × 60 = 900 s matches the 15-minute
        // alarm and job.
        assertEquals(15 * 60, ContentResolver.getPeriodicSyncs(account, PROVIDER).get(0).period);
        // Automatic sync must also be on globally, since the per-account setting has no effect
        // while the master switch is off.
        assertTrue(ContentResolver.getMasterSyncAutomatically());

        // Simulates the first bound connection dropping; its handler must start DemoService again.
        ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
        connection.onServiceDisconnected(null);
        assertNotNull("a dropped binding starts DemoService", DemoServiceTest.nextStarted(app, DemoService.class));
        remote.destroy();
    }
}
