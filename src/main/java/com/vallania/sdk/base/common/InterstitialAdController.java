package com.vallania.sdk.base.common;

import com.vallania.sdk.base.network.AdResponse;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A full-screen ad unit: it keeps its loaded sessions in a queue, so recovered ads can join it.
 */
public abstract class InterstitialAdController extends BaseAdController {
    public final CopyOnWriteArrayList<AdSession2> sessions = new CopyOnWriteArrayList<>();

    public InterstitialAdController(int type, String adUnitId) {
        super(type, adUnitId);
    }

    /** The ids of the ads queued now. */
    public final ArrayList<String> getResponseIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (AdSession2 session : sessions) {
            AdResponse ad = (AdResponse) session.session.flowContext.get("current_ad");
            if (ad == null) ad = (AdResponse) session.session.flowContext.get("cached_ad_response");
            if (ad != null) ids.add(ad.getId());
        }
        return ids;
    }

    public final boolean containsResponseId(String id) {
        return getResponseIds().contains(id);
    }

    public final void addSession(AdSession2 session) {
        sessions.add(session);
    }
}
