/*
 * Supplies the binder through which the account framework talks to this app's authenticator. The
 * service creates one authenticator in onCreate and returns that authenticator's binder from
 * onBind. Each operation of the authenticator throws UnsupportedOperationException.
 */
package com.jalreren.android.fan.videoalarm.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Declares the account type that AccountHelper adds: Android lets an app add accounts only of a
 * type whose authenticator it declares. The account is added explicitly, so every request that
 * reaches the authenticator is answered as unsupported.
 */
public class AuthenticatorService extends Service {

    private Authenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        // Android runs onCreate before onBind, so the field is set by the time a binder is
        // requested.
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind, whatever its intent, gets the binder of the same single authenticator.
        return authenticator.getIBinder();
    }

    /**
     * Static, so it keeps no reference to the enclosing service other than the context handed to
     * the superclass.
     */
    private static class Authenticator extends AbstractAccountAuthenticator {

        Authenticator(Service service) {
            super(service);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
            // AccountManager.addAccountExplicitly does not go through this method, so the explicit
            // add described above never reaches it.
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            throw new UnsupportedOperationException();
        }
    }
}
