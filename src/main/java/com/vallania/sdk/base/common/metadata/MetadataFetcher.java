/*
 * Obtains two device identifiers. fetchAdvertisingId binds, off the main thread, to the Google
 * Play services advertising ID service. Through AdvertisingIdInterface over the returned binder it
 * reads the ID and the limit-ad-tracking flag, stores them in the shared device metadata, and
 * persists a non-empty ID through PrefWriter. fetchAppSetId requests the app set ID through
 * reflective calls on the AppSet API. An AppSetIdCallbackHandler proxy delivers the result to the
 * callback asynchronously, and any setup failure delivers an empty string.
 */
package com.vallania.sdk.base.common.metadata;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.tasks.OnSuccessListener;
import com.vallania.sdk.base.common.prefs.PrefEntry;
import com.vallania.sdk.base.common.prefs.PrefKeys;
import com.vallania.sdk.base.common.prefs.PrefWriter;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Objects;

public abstract class MetadataFetcher {

    public static void fetchAdvertisingId(Context ctx, DeviceInitRef initRef) {
        String data = "";
        // On the main thread nothing is fetched and data stays empty, so the method returns
        // without writing anything.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AdvertisingIdInfo info = null;
            AdvertisingIdConnection connection = null;
            try {
                PackageManager pm = ctx.getPackageManager();
                // getPackageInfo throws if com.android.vending is not installed. The catch
                // swallows that, so no binding is attempted.
                pm.getPackageInfo("com.android.vending", 0);
                connection = new AdvertisingIdConnection();
                Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START")
                        .setPackage("com.google.android.gms");
                // The binder is read only when bindService reports success. limitAdTracking is
                // written to device metadata right away, before the ID itself.
                if (ctx.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                    AdvertisingIdInterface proxy = new AdvertisingIdInterface(connection.getBinder());
                    String idVal = proxy.getId();
                    initRef.deviceInitTask.deviceMeta.limitAdTracking = proxy.isLimitAdTrackingEnabled();
                    info = new AdvertisingIdInfo(idVal);
                }
            } catch (Exception ignored) {
            } finally {
                // Unbinding runs whenever a connection object was created, even if bindService
                // returned false or a later call threw.
                if (connection != null) {
                    ctx.unbindService(connection);
                }
            }
            if (info != null) {
                data = info.id;
            }
        }
        // An empty or null ID leaves both the metadata field and the stored preference unchanged.
        if (!TextUtils.isEmpty(data)) {
            initRef.deviceInitTask.deviceMeta.advertisingId = data;
            PrefEntry key = PrefKeys.advertisingId;
            PrefWriter.write(key, data);
        }
    }

    public static void fetchAppSetId(Context ctx, AdvertisingIdUpdater callback) {
        // With a null context, or one without an application context, this does nothing and the
        // callback is never called.
        if (ctx != null && ctx.getApplicationContext() != null) {
            ctx = ctx.getApplicationContext();
            try {
                // Failures at any reflective step, including a null client or task caught by
                // requireNonNull, report an empty ID at once.
                Class<?> appSetClass = AppSet.class;
                Method getClientMethod = appSetClass.getMethod("getClient", Context.class);
                Object appSetManager = getClientMethod.invoke(null, ctx);
                Objects.requireNonNull(appSetManager);
                Method getTaskMethod = appSetManager.getClass().getMethod("getAppSetIdInfo");
                Object resultObj = getTaskMethod.invoke(appSetManager);
                Class<?> listenerClass = OnSuccessListener.class;
                // The dynamic proxy implements OnSuccessListener and forwards to
                // AppSetIdCallbackHandler, which delivers the ID later, when the task succeeds.
                Object proxy = Proxy.newProxyInstance(listenerClass.getClassLoader(),
                        new Class[]{listenerClass}, new AppSetIdCallbackHandler(callback));
                Objects.requireNonNull(resultObj);
                Method addListenerMethod = resultObj.getClass().getMethod("addOnSuccessListener", OnSuccessListener.class);
                addListenerMethod.invoke(resultObj, proxy);
            } catch (Throwable ignored) {
                callback.setAdvertisingId("");
            }
        }
    }
}
