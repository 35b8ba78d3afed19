// Stand-in for Google Mobile Ads SDK's AdManagerAdView (only the members this tree calls).
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.ResponseInfo;

public class AdManagerAdView extends AdView {
    public AdManagerAdView(Context context, String adUnitId, AdSize adSize, ResponseInfo responseInfo) {
        super(context, adUnitId, adSize, responseInfo);
    }

    /** A loaded banner, with its ad JSON (see AdView); the page it renders is its child WebView. */
    public AdManagerAdView(Context context, String adUnitId, AdSize adSize, ResponseInfo responseInfo, String adJson) {
        super(context, adUnitId, adSize, responseInfo, adJson);
    }
}
