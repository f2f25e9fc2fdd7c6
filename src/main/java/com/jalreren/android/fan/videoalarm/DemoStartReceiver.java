/*
 * Receives a broadcast, logs its action and, whatever that action is, asks the VideoAlarm
 * singleton to start its service.
 */
package com.jalreren.android.fan.videoalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DemoStartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(getClass().getName(), ".onReceive() Action:" + intent.getAction());
        VideoAlarm.getInstance(context).startService();
    }

}
