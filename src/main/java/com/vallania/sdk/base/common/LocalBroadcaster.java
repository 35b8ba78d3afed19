/*
 * Keeps one process-wide registry of receivers and their intent filters. sendBroadcast matches an
 * intent on the calling thread, queues it with its matched records, and posts message 1 to a
 * handler on the main looper for delivery. dispatchPending then delivers each queued intent to its
 * records. The receivers list and the pending queue each have their own lock, and neither lock is
 * held while a receiver runs.
 */
package com.vallania.sdk.base.common;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.content.BroadcastReceiver;

import com.vallania.sdk.flow.components.AdActivityLifecycleReceiver;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * In-process broadcasts between the ad activity and the components showing in it, delivered on
 * the main thread.
 */
public final class LocalBroadcaster {
    /**
     * The instance is created once from the application context, so an activity passed to
     * getInstance is not kept.
     */
    private static LocalBroadcaster instance;

    private final Context appContext;
    private final ArrayList<ReceiverRecord> receivers = new ArrayList<>();
    private final ArrayList<IntentBundle> pending = new ArrayList<>();
    private final CrashMessageHandler handler;

    private LocalBroadcaster(Context context) {
        appContext = context;
        handler = new CrashMessageHandler(this, Looper.getMainLooper());
    }

    public static synchronized LocalBroadcaster getInstance(Context context) {
        if (instance == null) {
            instance = new LocalBroadcaster(context.getApplicationContext());
        }
        return instance;
    }

    public void registerReceiver(IntentFilter filter, AdActivityLifecycleReceiver receiver) {
        synchronized (receivers) {
            ReceiverRecord record = new ReceiverRecord(filter, receiver);
            // The same receiver can be registered more than once, and each record then gets its
            // own delivery.
            record.registered = true;
            receivers.add(record);
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (receivers) {
            for (Iterator<ReceiverRecord> it = receivers.iterator(); it.hasNext(); ) {
                ReceiverRecord record = it.next();
                if (record.receiver == receiver) {
                    // dead is set before removal, so an intent already queued with this record
                    // skips it at delivery.
                    record.dead = true;
                    it.remove();
                }
            }
        }
    }

    /** Queues the intent for the receivers whose filter matches it; false when none does. */
    public boolean sendBroadcast(Intent intent) {
        ArrayList<ReceiverRecord> matched = new ArrayList<>();
        synchronized (receivers) {
            for (ReceiverRecord record : receivers) {
                // Only the intent's action is passed to match. Type, scheme, data and categories
                // are given as null.
                if (record.filter.match(intent.getAction(), null, null, null, null, "LocalBroadcaster") >= 0) {
                    matched.add(record);
                }
            }
        }
        if (matched.isEmpty()) {
            return false;
        }
        synchronized (pending) {
            pending.add(new IntentBundle(intent, matched));
        }
        // One pending message covers the whole queue, so a burst of broadcasts posts a single
        // message.
        if (!handler.hasMessages(1)) {
            handler.sendEmptyMessage(1);
        }
        return true;
    }

    public void dispatchPending() {
        ArrayList<IntentBundle> bundles;
        synchronized (pending) {
            // The queue is copied and cleared under its lock. Broadcasts sent by a receiver during
            // delivery therefore wait for the next message.
            bundles = new ArrayList<>(pending);
            pending.clear();
        }
        for (IntentBundle bundle : bundles) {
            for (Object item : bundle.items) {
                ReceiverRecord record = (ReceiverRecord) item;
                // Records unregistered after the intent was queued are skipped.
                if (!record.dead) {
                    record.receiver.onReceive(appContext, bundle.intent);
                }
            }
        }
    }
}
