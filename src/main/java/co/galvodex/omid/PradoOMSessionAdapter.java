/*
 * Forwards start and finish to one OMID ad session, logging each call before it is passed on.
 */
package co.galvodex.omid;

import com.iab.omid.library.pradoco.adsession.AdSession;
import com.cymevia.general.utils.KPLogger;
import com.cymevia.sdk.omid.OMSessionAdapter;

public class PradoOMSessionAdapter implements OMSessionAdapter {
    public static final String TAG = PradoOMSessionAdapter.class.getSimpleName();

    private AdSession adSession;

    /**
     * Package-private, so instances come from PradoOMService.createSession, which registers the
     * view before wrapping the session.
     */
    PradoOMSessionAdapter(AdSession adSession){
        this.adSession = adSession;
    }

    @Override
    public void finish(){
        KPLogger.d(TAG, "finish");
        adSession.finish();
    }
    @Override
    public void start() {
        KPLogger.d(TAG, "start");
        adSession.start();
    }
}
