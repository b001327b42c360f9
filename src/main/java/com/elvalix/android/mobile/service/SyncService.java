package com.elvalix.android.mobile.service;

import android.content.Intent;
import android.os.IBinder;

import com.elvalix.android.mobile.adapter.SyncAdapter;

/**
 * Hands the system the binder of the SyncAdapter. The adapter is built with this service as its
 * context, because it casts that context to AppBaseService.
 */
public class SyncService extends AppBaseService {
    private SyncAdapter mSyncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        mSyncAdapter = new SyncAdapter(this, true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mSyncAdapter.getSyncAdapterBinder();
    }
}
