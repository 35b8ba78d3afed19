/*
 * Declares the contract for a per-ad adapter: lifecycle callbacks that drive it from load through
 * release, plus reads of its verification status, result, parameters and SDK; getParams never
 * returns null.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.adapter.VerificationStatus;
import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.AdSdk;

public interface AdAdapter {

    void attachAd(@Nullable Object adView);

    void onAdLoaded(@Nullable Object adView);

    void reload();

    void onAdPaused();

    void onAdResume();

    void onStop();

    void release();

    VerificationStatus getVerificationStatus();

    AdResult getAdResult();

    void onAdClicked();

    void onAdClosed();

    @NonNull
    AdNetworkParams getParams();

    AdSdk getAdSdk();
}
