/*
 * Creates Open Measurement (OMID) ad sessions for ad WebViews through one shared instance.
 * createSession activates the OMID SDK with the application context and builds an HTML session in
 * which creative type, impression type and event ownership are all left to the ad's JavaScript. It
 * then registers the WebView as the measured view and hands back a PradoOMSessionAdapter wrapped
 * in a safe-state decorator. If activation does not take effect, or any setup step throws, it
 * returns a no-op adapter instead. Callers therefore get an adapter they can keep calling rather
 * than an exception from session setup.
 */
package co.galvodex.omid;

import android.webkit.WebView;

import com.iab.omid.library.pradoco.Omid;
import com.iab.omid.library.pradoco.adsession.AdSession;
import com.iab.omid.library.pradoco.adsession.AdSessionConfiguration;
import com.iab.omid.library.pradoco.adsession.AdSessionContext;
import com.iab.omid.library.pradoco.adsession.CreativeType;
import com.iab.omid.library.pradoco.adsession.ImpressionType;
import com.iab.omid.library.pradoco.adsession.Owner;
import com.iab.omid.library.pradoco.adsession.Partner;
import com.cymevia.general.utils.KPLogger;
import com.cymevia.sdk.omid.OMService;
import com.cymevia.sdk.omid.OMSessionAdapter;
import com.cymevia.sdk.omid.OMSessionAdapterNoopImpl;
import com.cymevia.sdk.omid.OMSessionAdapterSafeStateDecorator;

public class PradoOMService implements OMService {
    public static final String PARTNER_NAME = "pradoco";
    /**
     * Sole instance; the private constructor leaves this field as the only way to reach the
     * service.
     */
    public static final OMService instance = new PradoOMService();
    public static final String TAG = PradoOMService.class.getSimpleName();

    private PradoOMService() {
    }

    @Override
    public OMSessionAdapter createSession(WebView webView) {
        KPLogger.d(TAG, "createSession");
        try {
            Omid.activate(webView.getContext().getApplicationContext());

            // Activation failure is detected by checking isActive afterwards rather than by
            // relying on an exception; the no-op adapter lets later start and finish calls pass
            // harmlessly.
            if(!Omid.isActive()) {
                KPLogger.e(
                        TAG,
                        "Could not activate Omid SDK, silently ignoring further calls for this omid session"
                );

                return new OMSessionAdapterNoopImpl();
            }

            // With both owners set to JAVASCRIPT, impressions and events are reported by the ad's
            // script, not by native code.
            AdSession session = AdSession.createAdSession(
                    AdSessionConfiguration.createAdSessionConfiguration(
                            CreativeType.DEFINED_BY_JAVASCRIPT,
                            ImpressionType.DEFINED_BY_JAVASCRIPT,
                            Owner.JAVASCRIPT,
                            Owner.JAVASCRIPT,
                            false
                    ),
                    AdSessionContext.createHtmlAdSessionContext(
                            Partner.createPartner(
                                    PARTNER_NAME,
                                    "10.1.1"
                            ),
                            webView,
                            null,
                            ""
                    )
            );
            // Registers the WebView as the view whose exposure this session measures.
            session.registerAdView(webView);

            return new OMSessionAdapterSafeStateDecorator(
                    new PradoOMSessionAdapter(session)
            );
        } catch (Throwable t) {
            // Catching Throwable covers errors as well as exceptions from the OMID library, so a
            // measurement failure degrades to a no-op session instead of propagating to the
            // caller.
            KPLogger.e(TAG, "OMService.createSession failed");
            t.printStackTrace();

            return new OMSessionAdapterNoopImpl();
        }
    }
}
