package com.vallania.sdk.base.manager;

import com.vallania.sdk.base.common.VallaNiaAds;
import com.vallania.sdk.base.common.metadata.TcfManager;

/**
 * What the user's privacy choices allow: the app's GDPR consent and do-not-track, and the IAB TCF
 * consent string.
 */
public final class PrivacyState {
    public volatile TcfManager tcfManager;

    /** Device identifiers may be used only with consent, under TCF too, and without do-not-track. */
    public boolean allowsPersonalData() {
        // A null TCF manager counts as agreement; the app's consent and do-not-track must still
        // allow it.
        return VallaNiaAds.isGDPRConsent() && (tcfManager == null || tcfManager.agreeGdprPrivacy) && allowsTracking();
    }

    public boolean allowsTracking() {
        return !VallaNiaAds.isDoNotTrackStatus();
    }
}
