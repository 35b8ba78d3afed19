/*
 * Robolectric tests of the engine's lookup and result types. AdSdk lookups by id, name or id array
 * fall back to NONE, and AdSdkResolver also accepts alias names. AdFormat reports which formats
 * are full screen or supported, and AdBlockReason is looked up by id. AdResult only moves to
 * heavier states and merges another result into itself. The direct-mediation registry returns a
 * stored handler's result by ad object or unit id, and only until the ad is removed.
 */
package com.mibefen.sdk.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mibefen.sdk.engine.adformat.AdFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import com.mibefen.sdk.adapter.AdQualityAdapterManager;

import p.haeg.adnetwork.AdLifecycleHandler;
import p.haeg.adnetwork.AdRegistry;
import p.haeg.adnetwork.AdSdkResolver;

@RunWith(RobolectricTestRunner.class)
public class AdSdkFormatResultTest {

    @Test
    public void adSdkLookupsFallBackToNone() {
        assertEquals(AdSdk.MAX, AdSdk.valueFrom(AdSdk.MAX.getId()));
        // An unknown id and a null id both give NONE and do not throw.
        assertEquals(AdSdk.NONE, AdSdk.valueFrom(999));
        assertEquals(AdSdk.NONE, AdSdk.valueFrom((Integer) null));
        // Name lookup ignores case, as "Bigo_Ads" resolving to BIGO_ADS shows.
        assertEquals(AdSdk.IRONSOURCE, AdSdk.valueFrom("ironsource"));
        assertEquals(AdSdk.BIGO_ADS, AdSdk.valueFrom("Bigo_Ads"));
        assertEquals(AdSdk.NONE, AdSdk.valueFrom("nobody"));
        // The array overload maps each id by position, so 999 becomes NONE in the second slot.
        assertArrayEquals(new AdSdk[]{AdSdk.ADMOB, AdSdk.NONE}, AdSdk.valueFrom(new int[]{AdSdk.ADMOB.getId(), 999}));
        assertEquals("bigo_ads", AdSdk.BIGO_ADS.getLowerCaseName());
    }

    @Test
    public void resolverTriesFallbackNamesOnlyForUnknownNetworks() {
        AdSdkResolver resolver = AdSdkResolver.INSTANCE;
        // "unityads" and "crosspromotion" resolve through aliases. "UnityAds" gives NONE, so the
        // alias match is case-sensitive even though plain name lookup is not.
        assertEquals(AdSdk.UNITY, resolver.resolveSdk("Unity"));
        assertEquals(AdSdk.UNITY, resolver.resolveSdk("unityads"));
        assertEquals(AdSdk.IRONSOURCE, resolver.resolveSdk("crosspromotion"));
        assertEquals(AdSdk.NONE, resolver.resolveSdk("UnityAds"));
    }

    @Test
    public void fullScreenAndSupportedFormats() {
        assertTrue(AdFormat.INTERSTITIAL.isFullScreenFormat());
        assertTrue(AdFormat.REWARDED_INTERSTITIAL.isFullScreenFormat());
        assertFalse(AdFormat.BANNER.isFullScreenFormat());
        assertFalse(AdFormat.NATIVE.isFullScreenFormat());
        // NATIVE is supported although it is not full screen. A null format gives false instead of
        // throwing.
        assertTrue(AdFormat.isSupported(AdFormat.NATIVE));
        assertFalse(AdFormat.isSupported(AdFormat.SPLASH_SCREEN));
        assertFalse(AdFormat.isSupported(null));
    }

    @Test
    public void blockReasonIdsFromBlockListVersions() {
        assertEquals(AdBlockReason.APP_EXPERIENCE_CLICKS_THRESHOLD, AdBlockReason.valueOf(AdBlockReason.APP_EXPERIENCE_CLICKS_THRESHOLD.getId()));
        // Id 0 matches no reason, so the lookup returns null.
        assertNull(AdBlockReason.valueOf(0));
    }

    @Test
    public void stateOnlyMovesToHeavierVerdicts() {
        AdResult result = new AdResult();
        // BLOCKED outranks REPORTED and VERIFIED, so the later calls leave it in place.
        // releaseResources then resets the state to UNKNOWN.
        result.changeAdStateIfNeeded(AdStateResult.BLOCKED);
        result.changeAdStateIfNeeded(AdStateResult.REPORTED);
        result.changeAdStateIfNeeded(AdStateResult.VERIFIED);
        assertEquals(AdStateResult.BLOCKED, result.getAdStateResult());
        result.releaseResources();
        assertEquals(AdStateResult.UNKNOWN, result.getAdStateResult());
    }

    @Test
    public void mergeTakesHeavierStateReasonsAndUserDefinedValues() {
        AdResult loaded = new AdResult(AdStateResult.VERIFIED);
        loaded.blockReasons.add(AdBlockReason.BLOCKLIST_TYPE_MALICIOUS);
        loaded.userDefineApp = "app";
        AdResult onDisplay = new AdResult(AdStateResult.REPORTED);
        onDisplay.reportReasons.add(AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD);
        onDisplay.userDefineDomain = "ads.example";
        onDisplay.userDefineApp = "";

        // merge changes the receiver and returns it. REPORTED beats VERIFIED, report reasons are
        // added, and block reasons stay as loaded had them.
        AdResult merged = loaded.merge(onDisplay);

        assertEquals(loaded, merged);
        assertEquals(AdStateResult.REPORTED, merged.getAdStateResult());
        assertEquals(Arrays.asList(AdBlockReason.BLOCKLIST_TYPE_MALICIOUS), Arrays.asList(merged.blockReasons.toArray()));
        assertTrue(merged.reportReasons.contains(AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD));
        // The other result's empty userDefineApp does not overwrite "app", while its non-empty
        // domain is copied in.
        assertEquals("app", merged.userDefineApp);
        assertEquals("ads.example", merged.userDefineDomain);
        // Merging UNKNOWN leaves REPORTED unchanged, and merging null returns the result as it is.
        assertEquals(AdStateResult.REPORTED, merged.merge(new AdResult(AdStateResult.UNKNOWN)).getAdStateResult());
        assertEquals(merged, merged.merge(null));
    }

    @Test
    public void mediationAdResultsAreReadBackPerAdAndUnitUntilRemoved() {
        AdQualityAdapterManager manager = new AdQualityAdapterManager();
        AdRegistry<AdLifecycleHandler> ads = manager.getDirectMediationAdReferences();
        Object ad = new Object();
        // A one-element array, so the anonymous handler can count release calls.
        int[] releases = {0};
        AdResult blocked = new AdResult(AdStateResult.BLOCKED);
        ads.putAd(AdFormat.INTERSTITIAL, ad, new AdLifecycleHandler() {
            public void release() { releases[0]++; }
            public void destroy() { }
            public void onDisplay(Object adRef) { }
            public AdResult getLoadResult() { return blocked; }
            public AdResult getAdResult() { return blocked; }
            public void cleanup() { }
            public String getAdUnitId() { return "unit-1"; }
            public void onDismiss2() { }
            public Object getAdData() { return null; }
        });

        assertEquals(AdStateResult.BLOCKED, ads.getResultByObject(ad, AdFormat.INTERSTITIAL).getAdStateResult());
        assertEquals(AdStateResult.BLOCKED, ads.getResultByAdUnitId("unit-1", AdFormat.INTERSTITIAL).getAdStateResult());
        // A lookup under the wrong format returns a result in state UNKNOWN, not null.
        assertEquals(AdStateResult.UNKNOWN, ads.getResultByObject(ad, AdFormat.REWARDED).getAdStateResult());

        // Removal calls the handler's release exactly once, and after it the lookup by object
        // gives UNKNOWN.
        manager.removeAd(AdFormat.INTERSTITIAL, ad);

        assertEquals(1, releases[0]);
        assertEquals(AdStateResult.UNKNOWN, ads.getResultByObject(ad, AdFormat.INTERSTITIAL).getAdStateResult());
    }
}
