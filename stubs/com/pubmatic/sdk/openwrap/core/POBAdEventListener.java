// Stand-in for PubMatic OpenWrap SDK's POBAdEventListener (only the members this tree calls).
package com.pubmatic.sdk.openwrap.core;

public interface POBAdEventListener {
    void onAdClosed();
}
