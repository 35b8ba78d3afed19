// Stand-in for Google Mobile Ads SDK's AdapterResponseInfo (only the members this tree calls).
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdapterResponseInfo {
    private final String adapterClassName;
    private final Bundle credentials;
    private final AdError adError;

    /**
     * The SDK builds these itself; here the values pass through unchecked.
     */
    public AdapterResponseInfo(String adapterClassName, Bundle credentials, AdError adError) {
        this.adapterClassName = adapterClassName;
        this.credentials = credentials;
        this.adError = adError;
    }

    public String getAdapterClassName() {
        return adapterClassName;
    }

    public Bundle getCredentials() {
        return credentials;
    }

    public AdError getAdError() {
        return adError;
    }
}
