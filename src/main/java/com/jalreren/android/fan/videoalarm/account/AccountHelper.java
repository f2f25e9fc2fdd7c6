/*
 * Adds one account of a fixed type and registers it for automatic periodic sync under a fixed
 * provider authority. setAccountSync builds an Account with the same name and type, so it applies
 * to the account that addAccount creates. It also turns on the device-wide automatic sync switch.
 */
package com.jalreren.android.fan.videoalarm.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class AccountHelper {

    private static final String ACCOUNT_NAME = "视频闹钟";

    private static final String ACCOUNT_TYPE = "com.jalreren.android.fan.videoalarm";

    private static final String ACCOUNT_PROVIDER = "com.jalreren.android.fan.videoalarm.account.provider";

    private static final String ACCOUNT_PWD = "123456";

    public static void addAccount(Context context) {

        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);

        // A missing AccountManager is logged and skipped without throwing.
        if (accountManager == null) {
            Log.e(AccountHelper.class.getName(), "addAccount() AccountManager is null");
            return;
        }

        Account[] accounts = accountManager.getAccountsByType(ACCOUNT_TYPE);

        // Any existing account of this type stops the method, so repeat calls add nothing.
        if (accounts.length > 0) {
            Log.d(AccountHelper.class.getName(), "addAccount() Account ["+ACCOUNT_NAME+"] already exists!");
            return;
        }

        Account account = new Account(ACCOUNT_NAME, ACCOUNT_TYPE);

        // No user data is attached, and the boolean result is ignored.
        accountManager.addAccountExplicitly(account, ACCOUNT_PWD, new Bundle());
    }

    public static void setAccountSync() {

        Account account = new Account(ACCOUNT_NAME, ACCOUNT_TYPE);

        ContentResolver.setIsSyncable(account, ACCOUNT_PROVIDER, 1);

        ContentResolver.setSyncAutomatically(account, ACCOUNT_PROVIDER, true);

        // The interval is in seconds: 15 minutes from Android N, 1 hour before that.
        long syncIntervalSecond = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? 15 * 60 : 60 * 60;

        ContentResolver.addPeriodicSync(account, ACCOUNT_PROVIDER, new Bundle(), syncIntervalSecond);

        // This master switch covers every account on the device, not just this one.
        ContentResolver.setMasterSyncAutomatically(true);
    }
}
