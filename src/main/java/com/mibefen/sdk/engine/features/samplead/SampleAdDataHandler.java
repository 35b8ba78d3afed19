package com.mibefen.sdk.engine.features.samplead;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import p.haeg.adnetwork.AdParams;
import p.haeg.adnetwork.DbQuery;
import p.haeg.adnetwork.SampleAdMapper;
import p.haeg.adnetwork.SharedPrefs;

/**
 * Keeps in sample_table each creative already sent as a sample, so a creative (per network and
 * format) is sampled once.
 */
public class SampleAdDataHandler {
    /**
     * One shared handler, created when the class loads.
     */
    private static final SampleAdDataHandler instance = new SampleAdDataHandler();
    /**
     * Key columns of sample_table, matched in this order by keyArgs: creative id, network id and
     * format id.
     */
    private static final String[] KEY = {"cid", "adnid", "adf"};
    private final SampleAdMapper mapper = new SampleAdMapper();

    public static SampleAdDataHandler getInstance() {
        return instance;
    }

    /** True for an ad with a creative id that was not sampled yet. */
    public boolean shouldSendSample(@Nullable AdParams params) {
        // With no creative id there is nothing to key on, so no sample is sent.
        if (params == null || TextUtils.isEmpty(params.getCreativeId())) return false;
        // The creative was already sampled if any row matches all three keys.
        return SharedPrefs.getDatabaseHelper().queryFirst(new DbQuery("sample_table", KEY, keyArgs(params)), mapper) == null;
    }

    /** Records the ad's creative as sampled now. */
    public void saveOrUpdateSample(@Nullable AdParams params) {
        if (params == null || TextUtils.isEmpty(params.getCreativeId())) return;
        SampleAd ad = new SampleAd();
        ad.setCreativeId(params.getCreativeId());
        ad.setAdNetwork(params.getAdSdk() != null ? params.getAdSdk().getId() : -1);
        ad.setAdFormat(params.getAdFormat() != null ? params.getAdFormat().getId() : -1);
        ad.setPresentationAdFormat(ad.getAdFormat());
        ad.setAdFormatClass(params.getFormatType() != null ? params.getFormatType().getTypeId() : -1);
        ad.setSampleTimestamp(System.currentTimeMillis());
        // An upsert on the same three keys, so saving again updates the row's timestamp instead of
        // adding a row.
        SharedPrefs.getDatabaseHelper().upsert(new DbQuery("sample_table", KEY, keyArgs(params), mapper.toContentValues(ad)));
    }

    /**
     * A missing network or format becomes "-1", the same value that saveOrUpdateSample stores, so
     * lookups match the saved row.
     */
    private static String[] keyArgs(AdParams params) {
        return new String[]{params.getCreativeId(),
                String.valueOf(params.getAdSdk() != null ? params.getAdSdk().getId() : -1),
                String.valueOf(params.getAdFormat() != null ? params.getAdFormat().getId() : -1)};
    }
}
