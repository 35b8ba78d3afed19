/*
 * Runs on the given Looper's thread and, for message code 1, makes the broadcaster dispatch its
 * pending work; any other code goes to the base Handler.
 */
package com.vallania.sdk.base.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * event triggered thread to handle Message
 */
public final class CrashMessageHandler extends Handler {

    public final LocalBroadcaster target;

    public CrashMessageHandler(LocalBroadcaster target, Looper looper) {
        super(looper);
        this.target = target;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1: {
                // The dispatch runs on the looper passed to the constructor, not on the thread
                // that sent the message.
                target.dispatchPending();
            }
            break;

            default:
                super.handleMessage(message);
        }
    }
}
