/*
 * Reports whether the app holds the INTERNET permission as a PermissionStatus, through an enum
 * singleton; checkInternetPermission returns the same status that getInternetPermissionStatus
 * computes.
 */
package p.haeg.adnetwork;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

public enum PermissionChecker {
    INSTANCE;

    public PermissionStatus checkInternetPermission(@NonNull Context context) {
        PermissionStatus isPermissionOk = getInternetPermissionStatus(context);
        if(isPermissionOk == PermissionStatus.MISSING_INTERNET_PERMISSION) {
        }

        return isPermissionOk;
    }

    public PermissionStatus getInternetPermissionStatus(@NonNull Context context) {
        // Any result other than PERMISSION_GRANTED maps to MISSING_INTERNET_PERMISSION.
        int granted = ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET);
        if(granted == PackageManager.PERMISSION_GRANTED) {
            return PermissionStatus.HAVE_ALL_PERMISSIONS;
        } else {
            return PermissionStatus.MISSING_INTERNET_PERMISSION;
        }
    }

}
