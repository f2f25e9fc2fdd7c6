/*
 * Shrinks its window to an unseen point at the top-left corner and lives only while the screen is
 * off. It finishes as soon as a screen-on broadcast arrives, or when the screen is already on at
 * create, start or resume. While it lives, it starts and binds both DemoService and RemoteService,
 * and each connection starts and binds its service again when that service disconnects. onDestroy
 * unregisters the receiver and unbinds both connections, and only logs any failure.
 */
package com.jalreren.android.fan.videoalarm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * @desc 提高进程等级保活
 */
public class OnePxActivity extends Activity {

    private ServiceConnection demoServiceConnection;
    private ServiceConnection remoteServiceConnection;
    private BroadcastReceiver screenOnReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.TOP| Gravity.LEFT;
        // A zero size, offset 1 px from the top-left corner, keeps the window out of sight.
        attributes.width = 0;
        attributes.height = 0;
        attributes.x = 1;
        attributes.y = 1;
        window.setAttributes(attributes);
        setTheme(R.style.OnePxActivityStyle);
        //注册亮屏广播监听器
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        screenOnReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The screen turned on, so close; finishing also runs the unbinding in onDestroy.
                finish();
            }
        };
        registerReceiver(screenOnReceiver, filter);

        checkScreenOn();

        demoServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Restart with this same connection object, so the unbind in onDestroy matches the
                // latest binding.
                DemoService.startDemoService(OnePxActivity.this, this);
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }
        };
        remoteServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                RemoteService.startRemoteService(OnePxActivity.this, this);
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }
        };
        DemoService.startDemoService(this, demoServiceConnection);
        RemoteService.startRemoteService(this, remoteServiceConnection);
    }

    @Override
    protected void onStart() {
        super.onStart();
        checkScreenOn();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkScreenOn();
    }

    public void checkScreenOn() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Any one check reporting the screen on finishes the activity: isInteractive is asked from
        // API 20, and isScreenOn is asked on every version when that is false.
        if(pm != null && ((Build.VERSION.SDK_INT >= 20 && pm.isInteractive())|| pm.isScreenOn())){

            Log.d(getClass().getName(), "checkScreenOn() true");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // A single try covers all three releases. An exception from any of them skips the releases
        // after it and is logged, and super.onDestroy still runs.
        try {
            if(screenOnReceiver != null){
                unregisterReceiver(screenOnReceiver);
            }
            if(demoServiceConnection != null){
                unbindService(demoServiceConnection);
            }
            if(remoteServiceConnection != null){
                unbindService(remoteServiceConnection);
            }
        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage(), e);
        }
        super.onDestroy();
    }
}
