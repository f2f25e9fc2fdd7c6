/*
 * Handles the broadcast sent by playAlarmVideos. On a new thread it wakes the screen, opens
 * VideoActivity with the intent's data URI, and then releases the wake lock.
 */
package com.jalreren.android.fan.videoalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

public class VideoReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // A null context or intent is ignored.
        if (context == null || intent == null) {
            return;
        }

        Log.d(getClass().getName(), ".onReceive Action:"+intent.getAction());

        new Thread() {
            @Override
            public void run() {
                try {
                    PowerManager.WakeLock wakeLock = ContextUtils.wakeScreen(context);
                    // The wake lock is held only until playVideo returns. If no lock was obtained,
                    // the video still plays.
                    if (wakeLock != null) {
                        VideoAlarm.getInstance(context).playVideo(intent.getData());
                        wakeLock.release();
                    } else {
                        VideoAlarm.getInstance(context).playVideo(intent.getData());
                    }
                } catch (Exception e) {
                    // Exceptions are logged and dropped, so a failed launch shows nothing to the
                    // user.
                    Log.e(getClass().getName(), e.getMessage(), e);
                }
            }
        }.start();
    }
}
