/*
 * Runs one campaign DAO operation per call. It answers that operation's return value, null for an
 * unknown action, or the exception that was thrown. The callback is optional.
 */
package com.vallania.sdk.flow.api;

import com.vallania.sdk.base.common.AdStoreHolder;
import com.vallania.sdk.base.common.campaign.db.CampaignDao;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.mobileads.adflow.AdModel;

/**
 * The campaign table as a flow API: "insert" keeps a verified ad, "update" sets the status of the
 * session's ad, "deleteByUnitId" drops a unit's used and expired ads.
 */
public final class DatabaseApiProvider implements ApiProvider {
    @Override
    public void execute(String action, Object param, AdModel adModel, FlowContext context, boolean sync, ApiResultCallback callback) {
        Object result = null;
        try {
            CampaignDao dao = AdStoreHolder.campaignStore.getCampaignDatabase();
            switch (action) {
                case "insert":
                    result = dao.insert((AdResponse) param);
                    break;
                case "update":
                    // "update" needs the ad stored under "adResponse" in the flow context. With no
                    // context or no ad, nothing is written and the result stays null.
                    AdResponse ad = context == null ? null : (AdResponse) context.get("adResponse");
                    if (ad != null) {
                        // The in-memory ad's status is set first, then its row, so both end with
                        // the same value.
                        ad.setStatus((Integer) param);
                        result = dao.updateStatus(ad.getId(), (Integer) param);
                    }
                    break;
                case "deleteByUnitId":
                    result = dao.deleteInvalid((String) param);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Errors, including a bad cast of param, are returned as the result instead of thrown,
            // so callers must check whether the result is an Exception.
            result = e;
        }
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
