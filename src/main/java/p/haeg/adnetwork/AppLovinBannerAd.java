/*
 * Pulls an AppLovin banner's creative data out of its view through reflection: an AppLovinAd
 * object, a markup string and a JSON description from which the ad id and, as a fallback, the HTML
 * markup are taken. setAdView fills the fields, and clear resets them so the next setAdView
 * extracts again.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.applovin.sdk.AppLovinAd;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class AppLovinBannerAd implements AdViewHolder<Object> {

    public final AppLovinBannerAdapter2 adSource;
    public final AdSdk sdk;
    public JSONObject adJson;
    public String adId;
    public String adMarkup;

    public AppLovinBannerAd(AppLovinBannerAdapter2 adSource, AdSdk sdk) {
        this.adSource = adSource;
        this.sdk = sdk;
    }

    @Override
    @Nullable
    public HeaderBiddingProperties getAdViewData() {
        // No header-bidding data is produced for this banner; the method returns null.
        return null;
    }

    public String getAdId() {
        return adId;
    }

    public String getAdMarkup() {
        return adMarkup;
    }

    public void clear() {
        adJson = null;
        adId = null;
        adMarkup = null;
    }

    @Override
    public Object getData() {
        return adJson;
    }

    @Override
    public void setAdView(@NonNull WeakReference<Object> view) {
        // Extraction runs only while adJson is null, so a successful extraction is not repeated,
        // and a failed JSON extraction is retried on the next call.
        if (adJson == null) {
            // The class check guards the use of AppLovinAd below, which would fail if the AppLovin
            // SDK were not on the classpath.
            if (ClassAvailability.isClassAvailable("com.applovin.sdk.AppLovinAd")) {
                AppLovinAd nativeAd = ReflectionHelper.extract(
                        ReflectionId.APPLOVIN_BANNER_AD_OBJECT,
                        AppLovinAd.class,
                        view.get(),
                        9
                );
                ReflectionResult<String> markupResult = AdMarkupExtractor.extractMarkup(
                        ReflectionId.APPLOVIN_BANNER_TAG,
                        view.get(),
                        adSource.getStringConfig().getKey(),
                        false,
                        adSource.getStringConfig().getMl(),
                        adSource.getStringConfig().getActualMd(sdk, AdFormat.BANNER)
                );

                // Markup is kept only when it is non-empty and does not contain the configured
                // getReg string; otherwise adMarkup keeps its earlier value.
                if (markupResult != null &&
                        !TextUtils.isEmpty(markupResult.getValue()) &&
                        !markupResult.getValue().contains(adSource.getStringConfig().getReg())) {
                    adMarkup = markupResult.getValue();
                }

                adJson = AdDataExtractor2.extractJson(ReflectionId.APPLOVIN_BANNER_JSON, nativeAd, adSource.getJsonConfig().getMe(), adSource.getJsonConfig().getKeys(), adSource.getJsonConfig().getActualMd(sdk, AdFormat.BANNER));

                if (adJson != null) {
                    adId = adJson.optString("ad_id");
                    // The JSON's html field is used only when no accepted markup came from the
                    // view.
                    if (TextUtils.isEmpty(adMarkup) && adJson.has("html")) {
                        adMarkup = adJson.optString("html");
                    }
                }
            }
        }
    }

    @Override
    public void clearAdView() {

    }
}
