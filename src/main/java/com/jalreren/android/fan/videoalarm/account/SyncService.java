/*
 * Hosts a sync adapter whose only work on each sync is starting the alarm services through
 * VideoAlarm. No data is transferred. onBind gives the adapter's binder to the sync framework.
 */
package com.jalreren.android.fan.videoalarm.account;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.jalreren.android.fan.videoalarm.VideoAlarm;

public class SyncService extends Service {

    private AbstractThreadedSyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        // The second argument is autoInitialize. onPerformSync runs on a worker thread that the
        // adapter creates.
        syncAdapter = new AbstractThreadedSyncAdapter(this, true) {
            @Override
            public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
                Log.d(getClass().getName(), "onPerformSync");
                // 在这里进行同步操作
                VideoAlarm.getInstance(SyncService.this).startService();
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(getClass().getName(), "onBind");
        // onCreate runs before onBind, so syncAdapter is already set here.
        return syncAdapter.getSyncAdapterBinder();
    }
}
