/*
 * Pairs a session id with a new AdFlowSession whose ad format and controller are set at
 * construction.
 */
package com.vallania.sdk.base.common;

import com.vallania.sdk.flow.AdFlowSession;

public final class AdSession2 {
    public final String sessionId;
    public final AdFlowSession session;

    public AdSession2(String sessionId, int format, BaseAdController controller) {
        this.sessionId = sessionId;
        session = new AdFlowSession();
        session.adFormat = format;
        session.controller = controller;
    }
}
