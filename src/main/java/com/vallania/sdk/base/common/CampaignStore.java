/*
 * Creates the campaign DAO from appContext on the first getCampaignDatabase call and returns that
 * same instance afterwards, so appContext must be set first.
 */
package com.vallania.sdk.base.common;

import android.content.Context;

import com.vallania.sdk.base.common.campaign.db.CampaignDao;
import com.vallania.sdk.base.common.util.ObjectUtils;

public final class CampaignStore {
    public Context appContext;
    public CampaignDao campaignDb;

    public final CampaignDao getCampaignDatabase() {
        if (ObjectUtils.isNull(campaignDb)) {
            campaignDb = new CampaignDao(appContext);
        }
        return campaignDb;
    }
}
