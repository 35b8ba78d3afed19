/*
 * Answers one Boolean readiness per call, or the caught exception. param must be a Map holding the
 * ad under "adResponse".
 */
package com.vallania.sdk.flow.api;

import com.vallania.sdk.base.common.util.AssetReadyChecker;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.mobileads.adflow.AdModel;

import java.util.Map;

/**
 * "checkWithConfig": an ad is ready while unused, unexpired and with its assets in the cache.
 */
public final class IsReadyApiProvider implements ApiProvider {
    @Override
    public void execute(String action, Object param, AdModel adModel, FlowContext context, boolean sync, ApiResultCallback callback) {
        try {
            AdResponse ad = (AdResponse) ((Map<?, ?>) param).get("adResponse");
            // Status 2 is never ready. Valid time counts in seconds: with createTime T and a
            // validTime of 30, the ad stays valid until T + 30000 ms.
            boolean ready = ad != null && ad.getStatus() != 2
                    && ad.createTime + (long) (ad.getValidTime() * 1000) > System.currentTimeMillis()
                    && AssetReadyChecker.checkResources(ad, sync);
            callback.onResult(ready);
        } catch (Exception e) {
            callback.onResult(e);
        }
    }
}
