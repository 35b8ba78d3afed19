/*
 * Records abnormal ad display events in a local database and keeps one aggregate row per creative,
 * unit, type, format and format class, holding an ad count and previous and last seen times under
 * a random GUID. track first calls loadAggregate, which reads or creates that aggregate, caches it
 * in aggregates, and maps the impression id to its GUID in idToGuid. The event row is then
 * upserted by display time, and saveAggregate raises the count only when that upsert inserted a
 * row. queryAbnormal, deleteOld and blockExpired work on event rows whose session UUID differs
 * from the current one.
 */
package p.haeg.adnetwork;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.features.abnormalads.AbNormalAd;
import com.mibefen.sdk.engine.features.abnormalads.AggAbNormalAd;
import com.mibefen.sdk.storage.db.entities.DataConvertorAbNormal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AbNormalAdTracker {

    public final DataConvertorAbNormal dataConvertor;
    public final AbNormalAdDao aggConvertor;
    /**
     * Maps each impression id to its aggregate's GUID; loadAggregate fills it once per impression
     * id and nothing here removes entries.
     */
    public final Map<String, String> idToGuid;
    /**
     * Aggregates by GUID; resetAggregate and saveAggregate change an entry here and in
     * abnormal_agg_table together, so later checks read the same count as the table.
     */
    public final Map<String, AggAbNormalAd> aggregates;
    /**
     * Row cap for queryAbnormal; a result with exactly this many rows is flagged as possibly
     * incomplete.
     */
    public final int maxEntries = 1000;

    public static volatile AbNormalAdTracker instance;

    public AbNormalAdTracker() {
        aggregates = new HashMap<>();
        idToGuid = new HashMap<>();
        dataConvertor = new DataConvertorAbNormal();
        aggConvertor = new AbNormalAdDao();
    }

    /**
     * Lazy singleton with double-checked locking; the volatile field lets a thread that sees a
     * non-null instance skip the lock safely.
     */
    public static AbNormalAdTracker getInstance() {
        if (instance == null) {
            synchronized (AbNormalAdTracker.class) {
                if (instance == null) {
                    instance = new AbNormalAdTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Events with display time -1 or an empty creative or impression id are dropped. Otherwise
     * work continues only when loadAggregate returns true: the aggregate count is below the
     * configured limit, or its last-seen time is older than the expiry.
     */
    public void track(@NonNull AbNormalAd abNormalAd) {
        if (abNormalAd.getDisplay_time() == -1 || TextUtils.isEmpty(abNormalAd.getCreative_id()) || TextUtils.isEmpty(abNormalAd.getImp_id()) || !loadAggregate(abNormalAd)) {
            return;
        }
        // loadAggregate has just put this impression id and its aggregate into both maps, so
        // neither lookup returns null here.
        String guid = idToGuid.get(abNormalAd.getImp_id());
        abNormalAd.setLast_seen(aggregates.get(guid).getLastSeen());
        abNormalAd.setNumber_of_seen(aggregates.get(guid).getNumberOfAds());

        // The DbWriteResult of this upsert tells saveAggregate whether a new row was inserted, and
        // only INSERTED increases the count.
        DbQuery insertData = new DbQuery("abnormal_table",
                new String[]{"dt"},
                new String[]{String.valueOf(abNormalAd.getDisplay_time())},
                dataConvertor.toContentValues(abNormalAd));
        DbWriteResult result = SharedPrefs.getDatabaseHelper().upsert(insertData);

        saveAggregate(abNormalAd, result);
    }

    /**
     * Looks up the aggregate once per impression id, matching the five identity columns and taking
     * the first row by ascending _id. On a miss it builds a new aggregate with a fresh GUID and
     * writes it. Either way it is cached, and the result is shouldSuppress for that GUID.
     */
    public final boolean loadAggregate(@NonNull AbNormalAd abNormalAd) {
        String imp_id = abNormalAd.getImp_id();
        if (!idToGuid.containsKey(imp_id)) {
            DbQuery loadData = new DbQuery("abnormal_agg_table",
                    new String[]{
                            "cid",
                            "uid",
                            "adt",
                            "adf",
                            "adfc"},
                    new String[]{
                            abNormalAd.getCreative_id(), // creative id
                            abNormalAd.getUnit_id(), // unit id
                            String.valueOf(abNormalAd.getAd_type()), // ad type
                            String.valueOf(abNormalAd.getAd_format()), // ad format
                            String.valueOf(abNormalAd.getAd_format_class())}, // ad format class
                    DbQuery.Comparison.EQUAL,
                    DbQuery.SortOrder.ASCENDING,
                    "_id",
                    1);
            AggAbNormalAd aggAbNormalAd = (AggAbNormalAd) SharedPrefs.getDatabaseHelper().queryFirst(loadData, aggConvertor);
            if (aggAbNormalAd == null) {
                aggAbNormalAd = new AggAbNormalAd();
                aggAbNormalAd.setGUuid(UUID.randomUUID().toString());
                aggAbNormalAd.setCid(abNormalAd.getCreative_id());
                aggAbNormalAd.setUid(abNormalAd.getUnit_id());
                aggAbNormalAd.setAdt(abNormalAd.getAd_type());
                aggAbNormalAd.setAdf(abNormalAd.getAd_format());
                aggAbNormalAd.setAdfc(abNormalAd.getAd_format_class());
                // Starting at -1 means the first inserted event lifts the count to 0, which does
                // not copy lastSeen. Example: new -1, first save 0, second save 1, and lastSeen
                // takes the earlier previousSeen.
                aggAbNormalAd.setNumberOfAds(-1);
                aggAbNormalAd.setPreviousSeen(abNormalAd.getDisplay_time());
                // The lookup query is reused for the write, with the new aggregate's values
                // attached.
                loadData.setValues(aggConvertor.toContentValues(aggAbNormalAd));
                SharedPrefs.getDatabaseHelper().upsert(loadData);
            }

            // Also reached when a row was found, so stored and new aggregates are cached the same
            // way.
            aggregates.put(aggAbNormalAd.getGUuid(), aggAbNormalAd);
            idToGuid.put(imp_id, aggAbNormalAd.getGUuid());
        }
        return shouldSuppress(idToGuid.get(imp_id));
    }

    /**
     * Joins each event row to its aggregate on creative id, format, format class and unit id,
     * adding the aggregate's ads and last_seen. Rows whose puuid equals the bound parameter are
     * excluded. Results are oldest display time first and capped at maxEntries.
     */
    private StringBuilder buildAbnormalQuery() {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT").append(" ");
        sb.append("ad._id,").append(" ad.puuid,");
        sb.append(" ad.iuuid,").append(" ad.cid,");
        sb.append(" ad.uid,").append(" ");
        sb.append(" ad.adt,").append(" ad.adf,");
        sb.append(" ad.adfc,").append(" ad.ab,");
        sb.append(" ad.anv,").append(" ");
        sb.append(" ad.clicked,").append(" ad.closed,");
        sb.append(" ad.killed,").append(" ad.blocked,");
        sb.append(" ad.blocked_triggers,").append(" ");
        sb.append(" ad.clicks,").append(" ad.duration,");
        sb.append(" ad.dt,").append(" ad.et,");
        sb.append(" ad.rt,").append(" ");
        sb.append(" ad.bt,").append(" ad.st,");
        sb.append(" ad.nads,").append(" ad.cts,");
        sb.append(" ").append("agg.ads,");
        sb.append(" agg.last_seen").append(" ");
        sb.append("FROM").append(" ");
        sb.append("abnormal_table").append(" ad");
        sb.append(" ").append("INNER JOIN");
        sb.append(" ").append("abnormal_agg_table");
        sb.append(" agg ON").append(" ");
        sb.append("ad.cid = agg.cid").append(" ");
        sb.append("AND ad.adf = agg.adf").append(" ");
        sb.append("AND ad.adfc = agg.adfc").append(" ");
        sb.append("AND ad.uid = agg.uid").append(" ");
        sb.append("WHERE ad.puuid !=?").append(" ");
        sb.append("ORDER BY ad.dt ASC").append(" ");
        sb.append("LIMIT ").append(maxEntries);
        return sb;
    }

    @NonNull
    public Pair<Boolean, List<AbNormalAd>> queryAbnormal() {
        DbQuery loadData = new DbQuery(buildAbnormalQuery(),
                new String[]{GlobalParams.INSTANCE.getSessionUuid().toString()});

        List<AbNormalAd> result = SharedPrefs.getDatabaseHelper().rawQueryList(loadData, dataConvertor);
        return new Pair<>(result.size() == maxEntries, result);
    }

    /**
     * Sets ads to 0 on the aggregate row with this GUID and mirrors it in the cache. The key must
     * already be in aggregates, or the last line throws NullPointerException.
     */
    public final void resetAggregate(String key) {
        ContentValues values = new ContentValues();
        values.put("ads", 0);
        DbQuery update = new DbQuery("abnormal_agg_table",
                new String[]{"guuid"},
                new String[]{key},
                values);
        SharedPrefs.getDatabaseHelper().updateRows(update);
        aggregates.get(key).setNumberOfAds(0);
    }


    /**
     * A null or empty list does nothing. Otherwise the first and last entries' display times
     * become two conditions on dt; with queryAbnormal's ascending order, these are the oldest and
     * newest sent times.
     */
    public void deleteOld(@Nullable List<AbNormalAd> sentAbNormalAds) {
        if (sentAbNormalAds == null || sentAbNormalAds.isEmpty()) return;
        long firstTs = sentAbNormalAds.get(0).getDisplay_time();
        long lastTs = sentAbNormalAds.get(sentAbNormalAds.size() - 1).getDisplay_time();
        DbQuery deleteOld = new DbQuery("abnormal_table",
                new String[]{"dt", "dt"},
                new String[]{Long.toString(firstTs), Long.toString(lastTs)});

        SharedPrefs.getDatabaseHelper().deleteRows(deleteOld);
    }

    /**
     * Targets event rows from other sessions with et -1, blocked 0 and rt -1. It sets rt to the
     * given time and killed to true, with the update ordered by dt descending and limited to 1.
     */
    public void blockExpired(long time) {
        StringBuilder wClause = new StringBuilder();
        wClause.append("et").append(" =? AND ");
        wClause.append("blocked").append(" =? AND ");
        wClause.append("rt").append(" =? AND ");
        wClause.append("puuid").append(" !=?");

        ContentValues newValues = new ContentValues();
        newValues.put("rt", time);
        newValues.put("killed", true);

        DbQuery updateRelease = new DbQuery("abnormal_table",
                wClause,
                new String[]{
                        "-1",
                        "0",
                        "-1",
                        GlobalParams.INSTANCE.getSessionUuid().toString()
                }, newValues, DbQuery.SortOrder.DESCENDING, "dt", 1);
        SharedPrefs.getDatabaseHelper().updateRows(updateRelease);
    }

    /**
     * An unknown key returns false. A count below the configured abnormal limit returns true.
     * Otherwise, if more time than the adapter's expiry has passed since lastSeen, the count is
     * reset and true is returned. Example: limit 3, count 5 and old lastSeen gives a reset and
     * true; count 5 and a recent lastSeen gives false.
     */
    public final boolean shouldSuppress(String key) {
        AggAbNormalAd abNormalAd = aggregates.get(key);
        if (abNormalAd == null) return false;
        else if (abNormalAd.getNumberOfAds() < AHConfig.INSTANCE.getBlockListConfig().getAbNormalLimit())
            return true;
        else if (System.currentTimeMillis() - abNormalAd.getLastSeen() > AdapterManager.getDefaultInstance().getExpiryMillis()) {
            resetAggregate(key);
            return true;
        }
        return false;

    }

    /**
     * Works only on a freshly inserted event. It builds a replacement aggregate with the count
     * plus one and previousSeen set to this display time. lastSeen is copied from the old
     * previousSeen only when the new count is above 0, and is otherwise left unset on the new
     * object. The row matching the five identity columns is then updated.
     */
    public final void saveAggregate(@NonNull AbNormalAd abNormalAd, DbWriteResult result) {
        if (result != DbWriteResult.INSERTED) return;

        String aggregateKey = idToGuid.get(abNormalAd.getImp_id());
        int currentAdCount = aggregates.get(aggregateKey).getNumberOfAds();

        AggAbNormalAd aggregate = new AggAbNormalAd();
        aggregate.setGUuid(aggregateKey);
        aggregate.setCid(abNormalAd.getCreative_id());
        aggregate.setUid(abNormalAd.getUnit_id());
        aggregate.setAdt(abNormalAd.getAd_type());
        aggregate.setAdf(abNormalAd.getAd_format());
        aggregate.setAdfc(abNormalAd.getAd_format_class());
        aggregate.setNumberOfAds(currentAdCount + 1);
        if (aggregate.getNumberOfAds() > 0)
            aggregate.setLastSeen(aggregates.get(aggregateKey).getPreviousSeen());
        aggregate.setPreviousSeen(abNormalAd.getDisplay_time());

        DbQuery updateAggregate = new DbQuery("abnormal_agg_table",
                new String[]{
                        "cid",
                        "uid",
                        "adt",
                        "adf",
                        "adfc"
                },
                new String[]{
                        abNormalAd.getCreative_id(),
                        abNormalAd.getUnit_id(),
                        String.valueOf(abNormalAd.getAd_type()),
                        String.valueOf(abNormalAd.getAd_format()),
                        String.valueOf(abNormalAd.getAd_format_class()),
                }, aggConvertor.toContentValues(aggregate));

        SharedPrefs.getDatabaseHelper().updateRows(updateAggregate);

        // The cache now holds the new object, so the next shouldSuppress reads the raised count
        // and shifted times.
        aggregates.put(aggregateKey, aggregate);


    }

}
