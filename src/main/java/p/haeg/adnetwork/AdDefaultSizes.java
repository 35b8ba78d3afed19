/*
 * Holds default width and height for banner, interstitial and rewarded ads, read from the SDK
 * config object stored under "ad_default_size". loadSizes must run before getWidth or getHeight,
 * because both read the three size fields, which stay null until then.
 */
package p.haeg.adnetwork;

import com.mibefen.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;

public class AdDefaultSizes {
    public JSONObject defaults = new JSONObject();

    public AdFormatInfo interstitialSize;
    public AdFormatInfo bannerSize;
    public AdFormatInfo rewardedSize;

    public void loadSizes() {
        try {
            defaults = AHConfig.INSTANCE.getSdkHolder().getJsonObject("ad_default_size");
            // optInt gives 0 for a missing or non-numeric "width" or "height" key, so a partial
            // entry still yields a size.
            bannerSize = new AdFormatInfo(defaults.optJSONObject("banner").optInt("width"), defaults.optJSONObject("banner").optInt("height"));
            interstitialSize = new AdFormatInfo(defaults.optJSONObject("interstitial").optInt("width"), defaults.optJSONObject("interstitial").optInt("height"));
            rewardedSize = new AdFormatInfo(defaults.optJSONObject("rewarded").optInt("width"), defaults.optJSONObject("rewarded").optInt("height"));
        } catch (NullPointerException e) {
            bannerSize = new AdFormatInfo(0, 0);
            interstitialSize = new AdFormatInfo(0, 0);
            rewardedSize = new AdFormatInfo(0, 0);
        }

    }

    public int getWidth(AdFormat adFormat) {
        switch (adFormat) {
            case BANNER:
                return bannerSize.getWidth();
            case INTERSTITIAL:
                return interstitialSize.getWidth();
            case REWARDED:
                return rewardedSize.getWidth();
        }
        // Reached for any format without a case above, such as NATIVE, which gets width 0.
        return 0;
    }

    public int getHeight(AdFormat adFormat) {
        switch (adFormat) {
            case BANNER:
                return bannerSize.getHeight();
            case INTERSTITIAL:
                return interstitialSize.getHeight();
            case REWARDED:
                return rewardedSize.getHeight();
        }
        return 0;
    }
}
