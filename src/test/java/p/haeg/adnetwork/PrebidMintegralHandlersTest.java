/*
 * Checks that two ad wrappers built from MediationParams, one around a Mintegral video handler and
 * one around a Prebid banner, take over the ad object's listener slot and relay events to the
 * listener the publisher set before. A reflective proxy stands in for that publisher listener and
 * records each call by method name.
 */
package p.haeg.adnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mibefen.sdk.engine.AdSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.prebid.mobile.api.rendering.BannerView;
import org.prebid.mobile.api.rendering.listeners.BannerViewListener;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Handlers that stand in for the publisher's listener and forward each event to it. */
@RunWith(RobolectricTestRunner.class)
public class PrebidMintegralHandlersTest {

    /**
     * Every call on the proxy appends the method name and returns null. It therefore suits only
     * methods returning void or an object: a primitive return type would fail when null is
     * unboxed.
     */
    @SuppressWarnings("unchecked")
    static <T> T recorder(Class<T> type, List<String> seen) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> { seen.add(method.getName()); return null; });
    }

    @Test
    public void mintegralVideoHandlerForwardsToThePublisherListener() {
        List<String> seen = new ArrayList<>();
        MBInterstitialVideoHandler handler = new MBInterstitialVideoHandler();
        // The publisher's listener is set before the wrapper is built, because the wrapper is
        // expected to find it there and replace it.
        handler.setInterstitialVideoListener(recorder(InterstitialVideoListener.class, seen));
        InterstitialVideoAdapter wrapper = new InterstitialVideoAdapter(
                new MediationParams(AdSdk.MINTEGRAL, handler, null, null, null, "unit-1"));

        // Reads the handler's private field by its name, so renaming that field in the handler
        // class breaks this check.
        assertSame(wrapper.videoListener, FieldAccessor.readField(handler, "interstitialVideoListener"));
        // Only the method name is checked, so a null argument is enough.
        wrapper.videoListener.onVideoComplete(null);
        assertEquals(List.of("onVideoComplete"), seen);
    }

    @Test
    public void prebidBannerForwardsToTheAppListener() {
        List<String> seen = new ArrayList<>();
        BannerView banner = new BannerView(RuntimeEnvironment.getApplication(), null);
        banner.setBannerListener(recorder(BannerViewListener.class, seen));
        PrebidBannerAdapter4 wrapper = new PrebidBannerAdapter4(
                new MediationParams(AdSdk.PREBID, banner, null, null, null, "unit-2"));

        // getState() is expected to return the listener the wrapper installed on the banner.
        assertSame(wrapper.getState(), banner.getBannerListener());
        banner.getBannerListener().onAdClicked(banner);
        assertEquals(List.of("onAdClicked"), seen);
    }
}
