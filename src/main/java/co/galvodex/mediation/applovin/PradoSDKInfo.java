/*
 * Returns the adapter's fixed version string and the version that the Prado SDK reports at
 * runtime.
 */
package co.galvodex.mediation.applovin;

import co.galvodex.sdk.Prado;

public class PradoSDKInfo {
   public static String getMediationAdapterVersion() {
        return "2.0.2";
    }
    public static String getPradoSDKVersion() {
        return Prado.getSDKVersion();
    }

}
