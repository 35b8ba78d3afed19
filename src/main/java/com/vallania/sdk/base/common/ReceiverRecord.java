/*
 * Pairs a lifecycle receiver with the IntentFilter it listens on, plus dead and registered flags
 * that other code sets; toString prints the receiver and filter and marks dead records.
 */
package com.vallania.sdk.base.common;

import android.content.IntentFilter;

import com.vallania.sdk.flow.components.AdActivityLifecycleReceiver;

/**
 * Broadcast Record
 */
public final class ReceiverRecord {
    public final IntentFilter filter;
    public final AdActivityLifecycleReceiver receiver;
    /**
     * Defaults to false; in this class only toString reads it, adding " DEAD" to the text.
     */
    public boolean dead;
    public boolean registered;

    public ReceiverRecord(IntentFilter filter, AdActivityLifecycleReceiver receiver) {
        this.filter = filter;
        this.receiver = receiver;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(128);
        builder.append("Receiver{");
        builder.append(receiver);
        builder.append(" filter=");
        builder.append(filter);
        if (dead) {
            builder.append(" DEAD");
        }
        builder.append("}");
        return builder.toString();
    }
}
