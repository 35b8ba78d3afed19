package p.haeg.adnetwork;

import static org.junit.Assert.assertEquals;

import androidx.annotation.NonNull;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;

/** The per-network wrappers: the ad id the verdict reads (AdAdapter2.getAdId). */
@RunWith(RobolectricTestRunner.class)
public class WrappersTest {

    @Test
    public void admobAdIdIsTheExtractorsThenTheBidOfAnAdMobMediatorOnly() {
        // The extractor matches this object by identity, so "crid-9" shows the adapter searched
        // its container and not the fresh object passed to getAdId.
        Object container = new Object();
        // An extractor that finds the creative id in the ad's container only.
        AdMetaDataExtractor<Object> extractor = new AdMetaDataExtractor<Object>() {
            @NonNull @Override public String getBannerMetaData(Object objectToSearchIn) {
                return objectToSearchIn == container ? "crid-9" : "";
            }
            @Override public void setAdView(@NonNull WeakReference<Object> adView) {}
            @Override public void clearAdView() {}
            @Override public Object getData() { return null; }
            @Override public void release() {}
            @NonNull @Override public String getExtractorName() { return ""; }
        };
        MediatorExtraData admob = new MediatorExtraData(AdSdk.ADMOB, container, AdFormat.INTERSTITIAL, "unit-1", "bid-1", null);
        // Same container, unit and bid as admob, so only the mediator differs between the first
        // two assertions.
        MediatorExtraData max = new MediatorExtraData(AdSdk.MAX, container, AdFormat.INTERSTITIAL, "unit-1", "bid-1", null);

        // AdMob searches its container first; MAX searches the object it hands over.
        assertEquals("crid-9", new AdMobAdapter(container, null, null, AdFormat.INTERSTITIAL, admob, extractor).getAdId(new Object()));
        // The empty result also shows the bid is never a fallback under MAX.
        assertEquals("", new AdMobAdapter(container, null, null, AdFormat.INTERSTITIAL, max, extractor).getAdId(new Object()));
        // With nothing extracted, the bid data counts only when the mediator is AdMob itself.
        assertEquals("bid-1", new AdMobAdapter(null, null, null, AdFormat.INTERSTITIAL, admob, null).getAdId(null));
    }
}
