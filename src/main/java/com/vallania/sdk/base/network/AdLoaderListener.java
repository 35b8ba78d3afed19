/*
 * Writes the outcome of an AdLoader's requests back into that loader. An error marks the loader
 * failed and idle before delivering it, so later load() calls report failure. A success stores the
 * AdResponseList under the loader's lock, then either hands out its first ad or, for an empty
 * page, calls load() again to follow nextUrl.
 */
package com.vallania.sdk.base.network;

import android.content.Context;
import android.os.SystemClock;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.android.volley.VolleyError;

public final class AdLoaderListener implements MaticooRequest.Listener {

    public final AdLoader loader;

    public AdLoaderListener(AdLoader adLoader) {
        loader = adLoader;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.RESPONSE_RECEIVED, error.getMessage());
        loader.loadFailed = true;
        loader.loading = false;
        loader.deliverError(error);
    }

    @Override
    public final void onSuccessResponse(Object response) {
        AdResponseList adResponses = (AdResponseList) response;
        // The nested load() call enters loader.lock again on the same thread, which Java monitors
        // allow, and it proceeds because loading was just cleared.
        synchronized (loader.lock) {
            loader.loading = false;

            loader.response = adResponses;
            if (adResponses.hasNext()) {
                AdResponse adResponse = null;
                try {
                    adResponse = (AdResponse) loader.response.iterator.next();
                } catch (Exception ignored) {
                }
                if ((Context) loader.contextRef.get() != null) {
                    SystemClock.uptimeMillis();
                }
                AdLoadCallback callback = loader.listener;
                if (callback != null) {
                    callback.onAdResponse(adResponse);
                }
            } else {
                // An answer without ads moves on to the next page, or reports no fill.
                loader.load();
            }
        }
    }

}
