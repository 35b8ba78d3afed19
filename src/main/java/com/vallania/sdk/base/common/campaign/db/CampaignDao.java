/*
 * Keeps each ad as a zm_campaign row through AdDatabaseHelper, with its full JSON in campaign_data
 * and separate columns for unit, status, timing and price that the SQL filters and sorts on. Reads
 * fetch only campaign_data and rebuild ads from it. An ad is live while create_time + expire is
 * later than the current time in milliseconds.
 */
package com.vallania.sdk.base.common.campaign.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vallania.sdk.base.common.AdDatabaseHelper;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.AdResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The zm_campaign table: verified ads by ad unit, kept until used or expired.
 */
public final class CampaignDao {
    public final AdDatabaseHelper dbHelper;

    public CampaignDao(Context context) {
        dbHelper = AdDatabaseHelper.getInstance(context);
    }

    public boolean insert(AdResponse ad) {
        ContentValues values = new ContentValues();
        values.put("campaign_id", ad.getId());
        // Null strings are stored as empty strings.
        values.put("unit_id", ad.getAdUnitId() == null ? "" : ad.getAdUnitId());
        values.put("ad_type", ad.getAdType() == null ? "" : ad.getAdType());
        values.put("ad_group_id", ad.getAdGroupId() == null ? "" : ad.getAdGroupId());
        values.put("bundle", "");
        values.put("campaign_status", ad.getStatus());
        values.put("create_time", ad.createTime);
        // Scaled by 1000 to add to create_time on the millisecond clock the queries compare
        // against; a valid time of 3600 stores 3,600,000.
        values.put("expire", (long) (ad.getValidTime() * 1000));
        values.put("price", ad.getPrice());
        values.put("campaign_data", ad.toJson());
        values.put("is_hb", ad.isHB() ? 1 : 0);
        // CONFLICT_REPLACE overwrites a row that clashes on a unique key instead of failing;
        // insertWithOnConflict returns -1 on error, which gives false.
        return dbHelper.getWritableDatabase().insertWithOnConflict("zm_campaign", null, values, SQLiteDatabase.CONFLICT_REPLACE) >= 0;
    }

    public boolean updateStatus(String campaignId, int status) {
        ContentValues values = new ContentValues();
        values.put("campaign_status", status);
        // True only when at least one row had that campaign id.
        return dbHelper.getWritableDatabase().update("zm_campaign", values, "campaign_id = ?", new String[]{campaignId}) > 0;
    }

    /** Drops the unit's used and expired ads. */
    public int deleteInvalid(String unitId) {
        // Bound arguments are text, so the CAST makes the time comparison numeric.
        return dbHelper.getWritableDatabase().delete("zm_campaign",
                "unit_id = ? AND (campaign_status = 2 OR create_time + expire <= CAST(? AS INTEGER))",
                new String[]{unitId, String.valueOf(System.currentTimeMillis())});
    }

    /** The unit's unexpired ads whose assets are ready; mode 1 newest first, else by price. */
    public ArrayList<AdResponse> queryByUnitId(int mode, String unitId) {
        return query("unit_id = ? AND campaign_status = 1 AND create_time + expire > CAST(? AS INTEGER)",
                new String[]{unitId, String.valueOf(System.currentTimeMillis())},
                mode == 1 ? "create_time DESC" : "price DESC", null);
    }

    /**
     * A limit of zero or less falls back to 3 rows.
     */
    public ArrayList<AdResponse> queryAdResponses(int limit, String unitId) {
        return query("unit_id = ? AND campaign_status = 1 AND create_time + expire > CAST(? AS INTEGER)",
                new String[]{unitId, String.valueOf(System.currentTimeMillis())}, "price DESC",
                String.valueOf(limit > 0 ? limit : 3));
    }

    /** Valid ads of the unit not among the given ids, best price first. */
    public ArrayList<AdResponse> queryValidCampaigns(String unitId, List<String> excludeIds, int limit) {
        ArrayList<AdResponse> out = new ArrayList<>();
        // Reads every live ad in price order and excludes ids in memory, stopping once limit ads
        // are kept.
        for (AdResponse ad : queryAdResponses(Integer.MAX_VALUE, unitId)) {
            if (excludeIds == null || !excludeIds.contains(ad.getId())) out.add(ad);
            if (out.size() >= limit) break;
        }
        return out;
    }

    /** Up to limit ads of the list that belong to the unit. */
    public ArrayList<AdResponse> filterByUnitId(String unitId, List<AdResponse> ads, int limit) {
        ArrayList<AdResponse> out = new ArrayList<>();
        for (AdResponse ad : ads) {
            // unitId must be non-null; null entries in the list are skipped.
            if (ad != null && unitId.equals(ad.getAdUnitId())) out.add(ad);
            if (out.size() >= limit) break;
        }
        return out;
    }

    ArrayList<AdResponse> query(String where, String[] args, String orderBy, String limit) {
        ArrayList<AdResponse> out = new ArrayList<>();
        // try-with-resources closes the cursor even when a row fails.
        try (Cursor cursor = dbHelper.getReadableDatabase().query("zm_campaign", new String[]{"campaign_data"},
                where, args, null, null, orderBy, limit)) {
            while (cursor.moveToNext()) {
                AdResponse ad = AdResponse.toSimpleAdResponse(cursor.getString(0));
                // Rows that do not rebuild into an ad are skipped.
                if (ad != null) out.add(ad);
            }
        } catch (Exception e) {
            // Failures are logged and the ads read so far are returned, so callers get a list,
            // possibly empty, instead of an exception.
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM, "CampaignDao query failed", e);
        }
        return out;
    }
}
