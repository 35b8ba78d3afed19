/*
 * Builds an Open Measurement session for a natively rendered video ad from its verification script
 * URLs, and registers views that may cover the ad as friendly obstructions. Sessions made here
 * count the impression when rendering begins.
 */
package com.vallania.sdk.utils;

import android.content.Context;
import android.view.View;

import com.iab.omid.library.zmaticoo.adsession.AdSession;
import com.iab.omid.library.zmaticoo.adsession.AdSessionConfiguration;
import com.iab.omid.library.zmaticoo.adsession.AdSessionContext;
import com.iab.omid.library.zmaticoo.adsession.CreativeType;
import com.iab.omid.library.zmaticoo.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.zmaticoo.adsession.ImpressionType;
import com.iab.omid.library.zmaticoo.adsession.Owner;
import com.iab.omid.library.zmaticoo.adsession.Partner;
import com.iab.omid.library.zmaticoo.adsession.VerificationScriptResource;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Open Measurement sessions for native (video) ads, verified by the ad's scripts.
 */
public final class OmsdkUtils {
    private OmsdkUtils() {}

    public static AdSession createNativeAdSession(Context context, List<?> verificationUrls) throws Exception {
        List<VerificationScriptResource> resources = new ArrayList<>();
        // Each entry is turned into text and parsed as a URL; a malformed one throws, and no
        // session is made.
        for (Object url : verificationUrls) {
            resources.add(VerificationScriptResource.createVerificationScriptResourceWithoutParameters(new URL(String.valueOf(url))));
        }
        // The partner is fixed, and the empty strings and null leave the other context arguments
        // blank.
        AdSessionContext sessionContext = AdSessionContext.createNativeAdSessionContext(
                Partner.createPartner("vallania", "1.0"), "", resources, null, "");
        // The native layer owns both the impression and the media events.
        AdSessionConfiguration config = AdSessionConfiguration.createAdSessionConfiguration(
                CreativeType.VIDEO, ImpressionType.BEGIN_TO_RENDER, Owner.NATIVE, Owner.NATIVE, false);
        return AdSession.createAdSession(config, sessionContext);
    }

    public static void addFriendlyObstruction(AdSession session, View view, FriendlyObstructionPurpose purpose, String reason) {
        // A null session or view makes this a no-op.
        if (session != null && view != null) {
            session.addFriendlyObstruction(view, purpose, reason);
        }
    }
}
