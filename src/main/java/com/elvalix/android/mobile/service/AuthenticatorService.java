package com.elvalix.android.mobile.service;

import android.content.Intent;
import android.os.IBinder;

import com.elvalix.android.mobile.Authenticator;

/**
 * Hands the system the binder of the one Authenticator created with this service.
 */
public class AuthenticatorService extends AppBaseService {
    private Authenticator mAuthenticator = new Authenticator(this);

    /*
     * When the system binds to this Service to make the RPC call
     * return the authenticator's IBinder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
