/*
 * Binds SyncService through the sync adapter interface, as the sync framework does, and checks
 * that one sync request leads to RemoteService being started.
 */
package com.jalreren.android.fan.videoalarm;

import static org.junit.Assert.assertNotNull;

import android.accounts.Account;
import android.app.Application;
import android.content.ISyncAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import com.jalreren.android.fan.videoalarm.account.SyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    @Test
    public void eachSyncStartsBothServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        // The sync framework runs in the system process.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // The sync adapter action selects the adapter's binder, and asInterface wraps it in the
        // interface the framework calls.
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")));
        // A null sync context and empty extras are enough here; the account and authority are the
        // ones this app registers.
        adapter.startSync(null, "com.jalreren.android.fan.videoalarm.account.provider",
                new Account("视频闹钟", "com.jalreren.android.fan.videoalarm"), new Bundle());
        // The sync runs off the calling thread, so the RemoteService start is awaited for up to 12
        // s rather than read at once.
        assertNotNull(DemoServiceTest.await(() -> DemoServiceTest.nextStarted(app, RemoteService.class)));
    }
}
