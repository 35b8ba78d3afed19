package com.vallania.sdk.base.common.campaign.db;

import android.content.Context;

import com.vallania.sdk.base.common.AdDatabaseHelper;

/**
 * The zm_campaign table: cached ads by ad unit.
 */
public final class CampaignDao {
    public final AdDatabaseHelper dbHelper;

    public CampaignDao(Context context) {
        dbHelper = AdDatabaseHelper.getInstance(context);
    }
}
