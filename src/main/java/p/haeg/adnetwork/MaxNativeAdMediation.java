package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;

/**
 * MAX native handler: the native MaxAd goes to the session that the router builds for the network
 * that served it (named by the ad's adapter class, redirects followed); when the session gives no
 * pair, the AppLovin native info and its JSON converter stand in, as the router pairs them.
 */
public class MaxNativeAdMediation extends NativeAdapterBase<MaxAd> {

    public MaxNativeAdMediation(@NonNull MediationParams params) {
        super(params, null);
        // Gives blockSettings a value before onAdReady runs.
        blockSettings = new NativeAdJsonConverter();
    }

    @Override
    public void onAdReady(@NonNull MaxAd ad) {
        MediatorExtraData info = new MediatorExtraData(AdSdk.MAX, ad, AdFormat.NATIVE, ad.getAdUnitId());
        // The adapter class name picks the network whose session the router builds, and adSession
        // is read only after this call.
        loadWithRetries(ad, info, MaxAdHelper.INSTANCE.getAdapterClassName(ad));

        // With no session, adWrapper and blockSettings keep their earlier values.
        if (isSessionMissing(adSession, "max")) return;

        AdPair result = adSession.getSession();
        // A null pair falls back to the AppLovin native info and its JSON converter, so adWrapper
        // is set whenever a session exists.
        if (result != null) {
            blockSettings = result.getSession();
            adWrapper = result.getConfig();
        } else {
            blockSettings = new NativeAdJsonConverter();
            adWrapper = new AppLovinNativeAd(ad, info);
        }
    }

    @Override
    public AdParams createAdUnit(@NonNull MaxAd ad, @Nullable JSONObject payload) {
        // Relies on onAdReady having set adWrapper.
        return new AdParams(ad.getAdUnitId(), adWrapper.getAdSdk());
    }

    @Nullable
    @Override
    public Object getAdData() {
        // MAX native ads expose no ad data here.
        return null;
    }
}
