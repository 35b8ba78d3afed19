/*
 * Stand-in for the IAB Open Measurement SDK (the build the Vallania SDK bundles): a verification script.
 * Not the OM SDK: it keeps the calls made on it, so the SDK runs and a test can see them.
 */
package com.iab.omid.library.zmaticoo.adsession;

import java.net.URL;

public final class VerificationScriptResource {
    public final URL resourceUrl;

    private VerificationScriptResource(URL resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    /**
     * The OM SDK throws on a null URL; this stub does not.
     */
    public static VerificationScriptResource createVerificationScriptResourceWithoutParameters(URL resourceUrl) {
        return new VerificationScriptResource(resourceUrl);
    }
}
