/*
 * Builds AdNetworkParams for a FrameLayout banner tagged AdSdk.FACEBOOK and asks
 * FacebookBannerAdapter for its callback. The test expects a DefaultAdapter as the callback and a
 * FacebookBannerAdapter3 as the params' view holder. The callback must still report FACEBOOK as
 * its ad SDK.
 */
package p.haeg.adnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Facebook banner session's chain (FacebookBannerAdapter -> AdapterFactory3): the factory keeps
 * its extractor in the params, so the web banner adapter it falls back to reports Facebook.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookBannerSessionTest {

    @Test
    public void webBannerIsReportedAsFacebook() {
        // Both SharedPrefs statics are set from the test application before any adapter is
        // created.
        SharedPrefs.instance = new SharedPrefs(RuntimeEnvironment.getApplication());
        SharedPrefs.storageInfo = AdDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        FrameLayout banner = new FrameLayout(RuntimeEnvironment.getApplication());
        AdNetworkParams params = new AdNetworkParams(new AdAnalysisHandler(),
                new MediatorExtraData(AdSdk.FACEBOOK, banner, AdFormat.BANNER, "unit-3"),
                banner, new EventBus(CoroutineScopes.INSTANCE.getScope()), null, null);

        AdEventListener2 callback = new FacebookBannerAdapter(params).getCallback();

        assertTrue(callback instanceof DefaultAdapter);
        // Building the adapter leaves a FacebookBannerAdapter3 as the params' view holder.
        assertTrue(params.getAdViewHolder() instanceof FacebookBannerAdapter3);
        // The web fallback reports FACEBOOK instead of a generic SDK because the extractor is kept
        // in the params.
        assertEquals(AdSdk.FACEBOOK, callback.getAdSdk());
    }
}
