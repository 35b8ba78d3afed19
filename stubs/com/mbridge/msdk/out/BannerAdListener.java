// Stand-in for Mintegral SDK's banner listener (only the members this tree calls).
package com.mbridge.msdk.out;

public interface BannerAdListener {
    void onLoadSuccess(MBridgeIds ids);

    void onLoadFailed(MBridgeIds ids, String error);

    void onAdShow(MBridgeIds ids);

    void onAdClicked(MBridgeIds ids);

    void onCloseBanner(MBridgeIds ids);
}
