// Stand-in for PubMatic OpenWrap SDK's POBWebView (only the members this tree calls).
package com.pubmatic.sdk.common.view;

import android.content.Context;
import android.webkit.WebView;

public class POBWebView extends WebView {
    public POBWebView(Context context) {
        super(context);
    }
}
