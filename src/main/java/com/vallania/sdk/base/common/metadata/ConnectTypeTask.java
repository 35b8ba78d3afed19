/*
 * Works out the device's current connection kind and writes it as a small integer code into
 * NetworkMetaData.connectType, which SdkMetaData.getConnectType later maps to its reported value.
 * It reads the active network from ConnectivityManager. For mobile networks it refines the code
 * from TelephonyManager's network type, but only when READ_PHONE_STATE is granted. The task runs
 * on the light executor, scheduled by ConnectivityReceiver and by getConnectType.
 */
package com.vallania.sdk.base.common.metadata;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public final class ConnectTypeTask implements Runnable {

    public final Context appContext;
    public final NetworkMetaData networkMeta;

    public ConnectTypeTask(NetworkMetaData networkMetaData, Context context) {
        this.networkMeta = networkMetaData;
        this.appContext = context;
    }

    @Override
    public final void run() {
        // Value stored in place of 0, so "no active network" ends up stored as 2, the same code an
        // unrecognized network type gets.
        int fallback = 2;
        int connectType;
        ConnectivityManager connectivityManager = (ConnectivityManager) this.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;

        if (activeNetworkInfo != null) {
            int type = activeNetworkInfo.getType();
            // Starting value for the mobile branch; it survives only when the telephony network
            // type is 20.
            connectType = 9;
            switch (type) {
                case ConnectivityManager.TYPE_MOBILE:
                    // 0 is PackageManager.PERMISSION_GRANTED; without the permission the code is 1
                    // and the telephony lookup is skipped.
                    if (this.appContext.getPackageManager().checkPermission("android.permission.READ_PHONE_STATE", this.appContext.getPackageName()) == 0) {
                        TelephonyManager telephonyManager = (TelephonyManager) this.appContext.getSystemService(Context.TELEPHONY_SERVICE);
                        if (telephonyManager != null) {
                            try {
                                int networkType = telephonyManager.getNetworkType();
                                // 20 is NR (5G), which keeps type 9
                                if (networkType != 20) {
                                    // Groups telephony network-type codes into connect codes 6, 7
                                    // and 8, and any other code gives 5, as a missing
                                    // TelephonyManager or a thrown exception does; for example
                                    // type 13 stores 8, which getConnectType reports as 6.
                                    switch (networkType) {
                                        case 1:
                                        case 2:
                                        case 4:
                                        case 7:
                                        case 11:
                                            connectType = 6;
                                            break;
                                        case 3:
                                        case 5:
                                        case 6:
                                        case 8:
                                        case 9:
                                        case 10:
                                        case 12:
                                        case 14:
                                        case 15:
                                            connectType = 7;
                                            break;
                                        case 13:
                                        case 16:
                                        case 17:
                                            connectType = 8;
                                            break;
                                        default:
                                            connectType = 5;
                                            break;
                                    }
                                }
                            } catch (Exception unused) {
                                connectType = 5;
                            }
                        } else {
                            connectType = 5;
                        }
                    } else {
                        connectType = 1;
                    }
                    break;
                // Ethernet and Wi-Fi get fixed codes 3 and 4 with no permission check.
                case ConnectivityManager.TYPE_ETHERNET:
                    connectType = 3;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    connectType = 4;
                    break;
                default:
                    connectType = 2;
                    break;
            }
        } else {
            connectType = 0;
        }

        this.networkMeta.connectType = connectType != 0 ? connectType : fallback;
    }
}
