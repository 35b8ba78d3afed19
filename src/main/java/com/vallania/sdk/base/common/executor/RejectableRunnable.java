/*
 * Runnable whose onRejected the rejection handlers call when a pool refuses it.
 */
package com.vallania.sdk.base.common.executor;

/**
 * 可拒绝的Runnable
 */
public interface RejectableRunnable extends Runnable {
    void onRejected();
}
