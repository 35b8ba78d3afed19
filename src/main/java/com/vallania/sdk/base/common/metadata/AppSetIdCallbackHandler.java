/*
 * Reflective OnSuccessListener body for the App Set ID request. On an onSuccess call it reads
 * getId from the result through reflection and passes the value to callback.setAdvertisingId; any
 * failure passes an empty string instead. Calls to any other method do nothing and return null.
 */
package com.vallania.sdk.base.common.metadata;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class AppSetIdCallbackHandler implements InvocationHandler {

    public final AdvertisingIdUpdater callback;

    public AppSetIdCallbackHandler(AdvertisingIdUpdater callback) {
        this.callback = callback;
    }

    @Override
    public Object invoke(Object obj, Method method, Object[] args) {
        try {
            if (method.getName().equals("onSuccess")) {
                Object info = args[0];
                info.getClass().getMethod("getScope").invoke(info);
                String id = (String) info.getClass().getMethod("getId").invoke(info);
                callback.setAdvertisingId(id);
            }
        } catch (Throwable ignored) {
            callback.setAdvertisingId("");
        }
        return null;
    }
}
