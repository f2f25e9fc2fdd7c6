/*
 * Sticky foreground service that keeps DemoService running and arranges further restarts. onCreate
 * posts the foreground notification and builds an AIDL binder whose one call only logs. It also
 * builds a connection that starts and binds DemoService again when it disconnects, and a Timer
 * that does the same every 30 s, starting 6 s after creation. A background thread then schedules
 * MyJobService, a 15-minute repeating alarm aimed at DemoService, and account sync through
 * AccountHelper. onDestroy unbinds, cancels the timer and asks VideoAlarm to start its service
 * again.
 */
package com.jalreren.android.fan.videoalarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.jalreren.android.fan.videoalarm.account.AccountHelper;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @desc 提高进程等级保活
 */
public class RemoteService extends Service {

    private ServiceConnection demoServiceConnection;
    private Timer timer;
    private Binder binder;




    /**
     * On API 26+ the service starts as foreground, so it must call startForeground soon, which
     * onCreate does. It binds only when a connection is given, and any exception is logged rather
     * than thrown.
     */
    public static void startRemoteService(Context context, ServiceConnection serviceConnection){
        try {
            Intent intent = new Intent(context, RemoteService.class);
            if (Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
            if(serviceConnection != null){
                context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            Log.e(DemoService.class.getName(), e.getMessage(), e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Assigned in onCreate, which the system runs before onBind.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(getClass().getName(), "onCreate()");
        // Runs first, so that the foreground requirement of startForegroundService is met as early
        // as possible.
        setNotification();
        binder = new IMyAidlInterface.Stub() {

            @Override
            public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble,
                    String aString) throws RemoteException {
                Log.d(getClass().getName(), "basicTypes()");
            }
        };
        demoServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // DemoService's process went away: start it and bind it again with this same
                // connection.
                startDemoService();
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }
        };
        timer = new Timer();
        // First run at 6000 ms after creation, then every 30000 ms on the Timer's own thread; each
        // run starts and binds DemoService.
        timer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                startDemoService();
            }
        }, new Date(System.currentTimeMillis()+6000), 30000);

        new Thread(){
            @Override
            public void run() {
                // Runs on this thread, so the job, alarm and account setup stay off the main
                // thread and begin 2 s after creation.
                SystemClock.sleep(2000);

                if(Build.VERSION.SDK_INT >= 21){
                    MyJobService.scheduleJob(RemoteService.this);
                }

                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // Request code 10 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each
                // onCreate, so setRepeating replaces the earlier alarm instead of adding another.
                PendingIntent pendingIntent = PendingIntent.getService(RemoteService.this, 10,
                        new Intent(RemoteService.this, DemoService.class), PendingIntent.FLAG_UPDATE_CURRENT);
                // Uses the wall clock and wakes the device: the first start of DemoService comes
                // 10 s from now, then about every 15 minutes.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis()+10000,
                        AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                        pendingIntent);
                AccountHelper.addAccount(RemoteService.this);
                AccountHelper.setAccountSync();
            }
        }.start();
    }

    private void startDemoService(){
        DemoService.startDemoService(this, demoServiceConnection);
    }

    private void setNotification(){
        Log.d(getClass().getName(), ".setNotification()");
        Notification.Builder builder;
        if(Build.VERSION.SDK_INT >= 26){
            // From API 26 a notification needs a channel. The same string serves as channel id and
            // name, and the builder below must pass that id. The channel shows no badge and plays
            // no sound.
            NotificationChannel channel = new NotificationChannel(
                    "视频闹钟", "视频闹钟", NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(false);
            channel.setSound(null, null);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);

            builder = new Notification.Builder(this, "视频闹钟");

        } else {
            builder = new Notification.Builder(this);
        }

        // Id 20 identifies this foreground notification; a tap opens the activity from
        // getActivity.
        startForeground(20, builder
                .setContentTitle("闹钟已开启")
                .setContentIntent(getActivity())
                .setSmallIcon(R.mipmap.ic_launcher).build());
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(getClass().getName(), "onStartCommand() thread:"+Thread.currentThread());
         // START_STICKY asks the system to recreate the service after it kills it; the intent
         // itself is not read.
         return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            if(demoServiceConnection != null){
                try {
                    unbindService(demoServiceConnection);
                } catch (IllegalArgumentException e) {
                    // Not bound yet: the timer binds for the first time 6 s after creation.
                    Log.e(getClass().getName(), e.getMessage(), e);
                }
            }
            if(timer != null){
                timer.cancel();
            }
            super.onDestroy();
            // After teardown, ask VideoAlarm to start its service again; the outer catch makes
            // sure onDestroy never throws.
            VideoAlarm videoAlarm = VideoAlarm.getInstance(this);
            videoAlarm.startService();
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage(), e);
        }
    }

    private PendingIntent getActivity(){
        Intent intent = new Intent();
        // The activity is named by class in this package. The flags reuse an existing task and
        // bring it to front rather than stacking a duplicate on top.
        intent.setClassName(this, "io.dcloud.PandoraEntry");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // Request code 0 with FLAG_UPDATE_CURRENT keeps a single PendingIntent, refreshed on each
        // call.
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
