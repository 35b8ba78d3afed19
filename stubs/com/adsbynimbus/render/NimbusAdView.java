// Stand-in for Nimbus SDK's NimbusAdView (only the members this tree calls).
package com.adsbynimbus.render;

import android.content.Context;
import android.widget.FrameLayout;

public class NimbusAdView extends FrameLayout {
    public NimbusAdView(Context context) {
        super(context);
    }
}
