// Stand-in for Google Play services SDK's ProviderInstaller (only the members this tree calls).
package com.google.android.gms.security;

import android.content.Context;
import android.content.Intent;

public class ProviderInstaller {
    public static void installIfNeededAsync(Context context, ProviderInstallListener listener) {
        // The JVM's own security provider is already in place, so there is nothing to install.
        listener.onProviderInstalled();
    }

    public interface ProviderInstallListener {
        void onProviderInstalled();

        void onProviderInstallFailed(int errorCode, Intent recoveryIntent);
    }
}
