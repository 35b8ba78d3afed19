// Stand-in for Google Mobile Ads SDK's CustomEventAdapter (only the members this tree calls).
package com.google.android.gms.ads.mediation.customevent;

public class CustomEventAdapter {
}
