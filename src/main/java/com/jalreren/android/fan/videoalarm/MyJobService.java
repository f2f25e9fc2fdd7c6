package com.jalreren.android.fan.videoalarm;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

/**
 * 定时任务保活：每15分钟执行一次，拉起DemoService和RemoteService
 */
public class MyJobService extends JobService {

    private static final int JOB_ID = 1;

    /**
     * Scheduling the same job id again replaces the earlier job, so repeat calls keep one job.
     */
    public static void scheduleJob(Context context) {
        JobInfo jobInfo = new JobInfo.Builder(JOB_ID, new ComponentName(context, MyJobService.class))
                .setPeriodic(AlarmManager.INTERVAL_FIFTEEN_MINUTES)
                .build();
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(jobInfo);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(getClass().getName(), "onStartJob()");
        VideoAlarm.getInstance(this).startService();
        // The work is done here, so the job is finished.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
