// Stand-in for AppLovin MAX SDK's AppLovinAdView (only the members this tree calls).
package com.applovin.adview;

import android.content.Context;
import android.widget.FrameLayout;

public class AppLovinAdView extends FrameLayout {
    public AppLovinAdView(Context context) {
        super(context);
    }
}
