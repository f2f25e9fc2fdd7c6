/*
 * Checks that scheduling registers a job repeating every 15 minutes, and that running the job
 * starts both DemoService and RemoteService.
 */
package com.jalreren.android.fan.videoalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyJobServiceTest {

    @Test
    public void scheduledJobStartsBothServices() {
        Application app = RuntimeEnvironment.getApplication();
        MyJobService.scheduleJob(app);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Takes the first pending job; the fresh application has no other jobs scheduled.
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, job.getIntervalMillis());

        // onStartJob is called directly with null parameters, and nextStarted then finds each
        // service's start intent in the queue.
        Robolectric.buildService(MyJobService.class).create().get().onStartJob(null);
        assertNotNull(DemoServiceTest.nextStarted(app, DemoService.class));
        assertNotNull(DemoServiceTest.nextStarted(app, RemoteService.class));
    }
}
