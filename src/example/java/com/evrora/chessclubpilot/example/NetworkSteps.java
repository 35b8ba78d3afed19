package com.evrora.chessclubpilot.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.MibeFen;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.moloco.sdk.publisher.FullscreenAd;
import com.vungle.ads.BaseAd;
import com.vungle.ads.internal.AdInternal;
import com.vungle.ads.internal.model.AdPayload;
import com.yandex.mobile.ads.common.AdInfo;
import com.yandex.mobile.ads.interstitial.InterstitialAd;

import io.bidmachine.AuctionResult;
import io.bidmachine.BidMachineAd;
import io.bidmachine.CreativeFormat;
import sg.bigo.ads.api.RewardVideoAd;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import p.haeg.adnetwork.AdLifecycleHandler;
import p.haeg.adnetwork.AdWrapperBase;
import p.haeg.adnetwork.MibeFenInternal;

/**
 * Ad-quality SDK, every other network: the app hands in, for each network with an adapter in the build, one ad
 * whose creative names a block-listed domain and one clean one, directly through MibeFen.add* or as a MAX fill, as
 * the network is integrated. The example plays the ad services' part: it sets on each network's stand-in ad what the
 * served ad holds (its bid response, payload or markup), and MAX's part, reporting the load on the wrapping listener.
 * Each line gives the network, the adapter that checked the ad and the verdict.
 */
final class NetworkSteps {
    private NetworkSteps() {}

    static final String BLOCKED = "https://cdn.blocked-ads.example/";
    static final String CLEAN = "https://cdn.clean-ads.example/";

    /** What MAX hands a bidding network's adapter with the fill: the network's bid response. */
    static final class ServedBid implements MaxAdapterResponseParameters {
        private final String bidResponse;

        ServedBid(String bidResponse) {
            this.bidResponse = bidResponse;
        }

        @Override
        public Bundle getServerParameters() {
            // No server parameters: the served ad reaches the adapter only through the bid
            // response.
            return new Bundle();
        }

        @Override
        public String getBidResponse() {
            return bidResponse;
        }
    }

    interface ServedAd {
        Object fill(String domain) throws JSONException;
    }

    static void run(Activity activity) {
        // Set before any ad is handed in, so every fill below is checked with this flag off.
        MibeFenInternal.INSTANCE.getAdQualityManager().setMediationIntegrated(false);
        maxFills(activity, "InMobi", "InMobi", NetworkSteps::inMobiBid);
        maxFills(activity, "Vungle", "Vungle", NetworkSteps::vungleAd);
        maxFills(activity, "Unity Ads", "UnityAds", NetworkSteps::unityBid);
        maxFills(activity, "Chartboost", "Chartboost", NetworkSteps::chartboostBid);
        maxFills(activity, "Moloco", "Moloco", NetworkSteps::molocoAd);
        maxFills(activity, "BidMachine", "BidMachine", NetworkSteps::bidMachineAd);
        // Bigo is the only network filled as a rewarded ad; every other one goes through the
        // interstitial overload.
        maxFills(activity, AdFormat.REWARDED, "Bigo Ads", "BigoAds", NetworkSteps::bigoAd);
        maxFills(activity, "Yandex", "Yandex", NetworkSteps::yandexAd);
        maxFills(activity, "Pangle", "ByteDance", NetworkSteps::pangleAd);
        maxFills(activity, "Mintegral", "Mintegral", NetworkSteps::mintegralAd);
        maxFills(activity, "Fyber", "Inneractive", NetworkSteps::fyberAd);
    }

    private static String vast(String domain) {
        // Every URL in the markup begins with the domain passed in, so the blocked variant names
        // the block-listed host in both the click-through and the media file.
        return "<VAST version=\"3.0\"><Ad><InLine><Creatives><Creative><Linear><VideoClicks><ClickThrough>" + domain
                + "install</ClickThrough></VideoClicks><MediaFiles><MediaFile>" + domain + "video.mp4</MediaFile></MediaFiles>"
                + "</Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    private static String base64(String text) {
        // NO_WRAP keeps the encoded bid response on one line, with no line breaks inside.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** InMobi's bid: its first ad set's first ad, the creative in pubContent. */
    private static Object inMobiBid(String domain) throws JSONException {
        // Ids carry the domain length so the blocked and clean ads differ. BLOCKED is 32
        // characters and gives "im-32"; CLEAN is 30 and gives "im-30". The same holds for every
        // network's id below.
        return new ServedBid(new JSONObject().put("adSets", new JSONArray().put(new JSONObject().put("ads", new JSONArray()
                .put(new JSONObject().put("creativeId", "im-" + domain.length()).put("impressionId", "imp-" + domain.length())
                        .put("pubContent", "<a href='" + domain + "install'><video src='" + domain + "video.mp4'></video></a>"))))).toString());
    }

    /** A Vungle video interstitial: the loaded ad's payload with the video and the call-to-action URL. */
    private static Object vungleAd(String domain) {
        BaseAd ad = new BaseAd("vg-" + domain.length());
        ad.setAdInternal(new AdInternal(new AdPayload(new AdPayload.AdUnit("vg-unit", null, Map.of("complete", List.of(domain + "track")),
                new AdPayload.TemplateSettings(Map.of("ORIGINAL_VIDEO_URL", domain + "video.mp4", "CTA_BUTTON_URL", domain + "install"),
                        Map.of("APP_ICON", new AdPayload.CacheableReplacement(domain + "icon.png")))), Map.of())));
        return ad;
    }

    /** Chartboost's bid: Base64 JSON whose first renderable holds the VAST markup. */
    private static Object chartboostBid(String domain) throws JSONException {
        return new ServedBid(base64(new JSONObject().put("renderables", new JSONArray().put(new JSONObject()
                .put("adm", vast(domain)).put("markup_type", "vast"))).toString()));
    }

    /** Unity Ads' bid: Base64 JSON whose media entry holds a campaign (JSON content) with its store and click URLs. */
    private static Object unityBid(String domain) throws JSONException {
        return new ServedBid(base64(new JSONObject().put("media", new JSONObject().put("m1", new JSONObject()
                .put("contentType", "comet/campaign").put("creativeId", "un-" + domain.length()).put("adType", "VIDEO")
                .put("content", new JSONObject().put("appStoreId", "com.chess.openings").put("clickUrl", domain + "install")
                        .put("videoUrl", domain + "video.mp4").toString()))).toString()));
    }

    /** A Moloco fullscreen ad as loaded: it keeps the bid response, whose first bid holds the VAST markup. */
    static final class ServedMolocoAd implements FullscreenAd {
        final String bidResponse;

        ServedMolocoAd(String bidResponse) {
            this.bidResponse = bidResponse;
        }
    }

    private static Object molocoAd(String domain) throws JSONException {
        return new ServedMolocoAd(new JSONObject().put("seatbid", new JSONArray().put(new JSONObject().put("bid", new JSONArray()
                .put(new JSONObject().put("crid", "mo-" + domain.length()).put("adm", vast(domain)))))).toString());
    }

    /** A BidMachine ad as loaded: its auction result and the served creative's markup. */
    static final class ServedBidMachineAd extends BidMachineAd<Object, Object, Object, Object, Object, Object> {
        final Map<String, String> creative;

        ServedBidMachineAd(String creativeId, String markup) {
            super(new AuctionResult(creativeId, CreativeFormat.Video));
            creative = Map.of("adm", markup);
        }
    }

    private static Object bidMachineAd(String domain) {
        // The markup starts with an XML declaration ahead of the VAST element.
        return new ServedBidMachineAd("bm-" + domain.length(), "<?xml version=\"1.0\"?>" + vast(domain));
    }

    /** A Bigo rewarded ad as loaded: it keeps the served HTML creative. */
    static final class ServedBigoAd extends RewardVideoAd {
        final String html;

        ServedBigoAd(String creativeId, String html) {
            super(creativeId);
            this.html = html;
        }
    }

    private static Object bigoAd(String domain) {
        return new ServedBigoAd("bg-" + domain.length(), html(domain));
    }

    private static String html(String domain) {
        return "<html><body><a href=\"" + domain + "install\">" + domain + "install</a></body></html>";
    }

    /** A Yandex interstitial as loaded: it keeps the ad response, whose first native ad links to the landing page. */
    static final class ServedYandexAd extends InterstitialAd {
        final String response;

        ServedYandexAd(String response) {
            super(new AdInfo("yandex-unit"));
            this.response = response;
        }
    }

    private static Object yandexAd(String domain) throws JSONException {
        return new ServedYandexAd(new JSONObject().put("native", new JSONObject().put("ads", new JSONArray().put(new JSONObject()
                .put("id", "yx-" + domain.length()).put("link", new JSONObject().put("url", domain + "install"))))).toString());
    }

    /** A Pangle interstitial as loaded: it keeps the served material, its first creative with the target URL. */
    static final class ServedPangleAd extends PAGInterstitialAd {
        final String material;

        ServedPangleAd(String material) {
            super(Map.of());
            this.material = material;
        }
    }

    private static Object pangleAd(String domain) throws JSONException {
        return new ServedPangleAd(new JSONObject().put("creatives", new JSONArray().put(new JSONObject()
                .put("creative_id", "pg-" + domain.length()).put("target_url", domain + "install"))).toString());
    }

    /** A Mintegral interstitial video handler as loaded: it keeps the served campaign with its HTML. */
    static final class ServedMintegralHandler extends MBInterstitialVideoHandler {
        final CampaignEx campaign = new CampaignEx();
    }

    private static Object mintegralAd(String domain) {
        ServedMintegralHandler handler = new ServedMintegralHandler();
        handler.campaign.setId("mb-campaign-" + domain.length());
        // A numeric creative id: 32 for the blocked fill, 30 for the clean one.
        handler.campaign.setCreativeId(domain.length());
        handler.campaign.setRequestId("mb-request-1");
        handler.campaign.setAdHtml(html(domain));
        return handler;
    }

    /** A Fyber ad spot as loaded: it keeps the served VAST, whose impression URL names the creative id. */
    static final class ServedFyberSpot extends InneractiveAdSpot {
        final String vast;

        ServedFyberSpot(String vast) {
            this.vast = vast;
        }
    }

    private static Object fyberAd(String domain) {
        // Puts an Impression element as the InLine's first child. vast() holds a single <InLine>,
        // so the replacement happens once.
        return new ServedFyberSpot(vast(domain).replace("<InLine>", "<InLine><Impression>" + domain + "imp?creative_id=fy-"
                + domain.length() + "</Impression>"));
    }

    /** One blocked and one clean MAX ad of the format that the network fills. */
    private static void maxFills(Activity activity, AdFormat format, String network, String adapter, ServedAd served) {
        for (String domain : new String[]{BLOCKED, CLEAN}) {
            try {
                // The kind is picked by reference. This works because the loop variable is the
                // BLOCKED constant itself, so a domain string built or copied elsewhere would be
                // labelled a clean creative.
                maxFill(activity, format, network, adapter, served.fill(domain), domain == BLOCKED ? "block-listed creative" : "clean creative");
            } catch (JSONException e) {
                // A JSON failure is printed as that network's step, and the loop goes on with the
                // next domain.
                Example.step("network " + network, e);
            }
        }
    }

    private static void maxFills(Activity activity, String network, String adapter, ServedAd served) {
        maxFills(activity, AdFormat.INTERSTITIAL, network, adapter, served);
    }

    /** The app hands MAX's ad in; MAX's part: the network fills it and MAX reports the load on the wrapping listener. */
    private static void maxFill(Activity activity, AdFormat format, String network, String adapter, Object networkAd, String kind) {
        // The unit id is unique per network, format and kind. For example, "Bigo Ads", REWARDED
        // and "block-listed creative" give "bigo-ads-rewarded-b", and the clean one gives
        // "bigo-ads-rewarded-c", so the two fills never share a MAX ad.
        String unit = network.toLowerCase().replace(' ', '-') + "-" + format.name().toLowerCase() + "-" + kind.charAt(0);
        MaxAd ad = UnitySteps.filled(unit, network, adapter, unit + "-placement");
        ad.setNetworkAd(networkAd);
        List<String> heard = new ArrayList<>();
        MaxRewardedAdListener app = new MaxRewardedAdListener() {
            public void onUserRewarded(MaxAd rewarded, MaxReward reward) { }
            public void onAdLoaded(@NonNull MaxAd loaded) { heard.add("onAdLoaded"); }
            public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) { }
            public void onAdDisplayed(@NonNull MaxAd loaded) { }
            public void onAdClicked(@NonNull MaxAd loaded) { }
            public void onAdHidden(@NonNull MaxAd loaded) { }
            public void onAdDisplayFailed(@NonNull MaxAd loaded, @NonNull MaxError error) { }
        };
        // MaxRewardedAd.getInstance hands out one instance per unit id, which is one more reason
        // the unit id must differ between the blocked and the clean fill.
        Object maxAd = format == AdFormat.REWARDED ? MaxRewardedAd.getInstance(unit, AppLovinSdk.getInstance(activity), activity)
                : new MaxInterstitialAd(unit, AppLovinSdk.getInstance(activity), activity);
        MaxAdListener wrapping = format == AdFormat.REWARDED ? MibeFen.addRewardedAd(AdSdk.MAX, maxAd, app, null)
                : MibeFen.addInterstitial(AdSdk.MAX, maxAd, app, null);
        // This is MAX's part: the load is reported on the listener MibeFen returned. The app's
        // listener hears it only through that wrapper, which the wait below checks.
        wrapping.onAdLoaded(ad);
        // Waits for both the app's onAdLoaded and a verdict other than UNKNOWN. After 5 s it gives
        // up without notice and the lines below print whatever state there is, so a timeout shows
        // up as UNKNOWN.
        PradoSteps.await(() -> !heard.isEmpty() && MibeFenInternal.INSTANCE.getAdResult(maxAd, format).getAdStateResult() != AdStateResult.UNKNOWN);
        print(network, "MAX " + format.name().toLowerCase() + ", " + kind, MibeFenInternal.INSTANCE.getAdStore().getAd(format, maxAd),
                MibeFenInternal.INSTANCE.getAdResult(maxAd, format));
        // Takes the ad out of the SDK's store once it is printed; each unit id serves one fill
        // only.
        MibeFenInternal.INSTANCE.removeAd(maxAd, format);
    }

    private static void print(String network, String what, AdLifecycleHandler handler, AdResult result) {
        // Prints "none" when the stored handler is not an AdWrapperBase or carries no adapter.
        Object adapter = handler instanceof AdWrapperBase ? ((AdWrapperBase<?>) handler).adapter : null;
        // Block reasons are appended only when there are any.
        Example.step("network " + network, what + ": adapter " + (adapter == null ? "none" : adapter.getClass().getSimpleName())
                + ", " + result.getAdStateResult() + (result.blockReasons.isEmpty() ? "" : " " + result.blockReasons));
    }
}
