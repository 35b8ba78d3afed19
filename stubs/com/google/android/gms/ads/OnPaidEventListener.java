// Stand-in for Google Mobile Ads SDK's OnPaidEventListener (only the members this tree calls).
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
