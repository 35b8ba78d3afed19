/*
 * Stand-in for Google Play services' task success listener (the interface only).
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
