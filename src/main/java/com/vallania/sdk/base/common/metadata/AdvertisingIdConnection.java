/*
 * The service callback puts the binder into a blocking queue that getBinder waits on, so a binder
 * that arrives before the wait is kept.
 */
package com.vallania.sdk.base.common.metadata;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Connection to Play services' advertising id service, handing its binder to the waiting caller.
 */
public final class AdvertisingIdConnection implements ServiceConnection {
    private final BlockingQueue<IBinder> queue = new LinkedBlockingQueue<>();

    public IBinder getBinder() throws InterruptedException {
        // Waits up to 10 seconds. onServiceConnected arrives on the main thread, so calling this
        // there blocks until the timeout and then throws.
        IBinder binder = queue.poll(10, TimeUnit.SECONDS);
        if (binder == null) throw new IllegalStateException("advertising id service not connected");
        return binder;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        queue.offer(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
