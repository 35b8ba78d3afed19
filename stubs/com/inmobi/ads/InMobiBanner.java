// Stand-in for InMobi SDK's InMobiBanner (only the members this tree calls).
package com.inmobi.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;

public class InMobiBanner extends FrameLayout {
    private BannerAdEventListener listener;

    public InMobiBanner(Context context) {
        super(context);
    }

    /**
     * Stored only; nothing here calls it, unlike InMobi's banner.
     */
    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }
}
