/*
 * Converts between database rows and AbNormalAd. parse builds an ad from the cursor's current row
 * by column position, and toContentValues builds the named column map for a write. The two are not
 * symmetric: parse also reads the seen count and the last-seen time, which toContentValues never
 * writes.
 */
package com.mibefen.sdk.storage.db.entities

import android.content.ContentValues
import android.database.Cursor
import com.mibefen.sdk.engine.features.abnormalads.AbNormalAd
import p.haeg.adnetwork.CursorMapper

/**
 * Maps abnormal_table rows to AbNormalAd and back. parse reads the columns in the order of
 * AbNormalAdTracker's query: _id (skipped), the abnormal_table columns, then agg.ads and
 * agg.last_seen.
 */
class DataConvertorAbNormal : CursorMapper<AbNormalAd>() {

    override fun parse(cursor: Cursor?): AbNormalAd? {
        // A null or empty cursor yields null. Otherwise the caller must already have moved the
        // cursor onto a row.
        if (cursor == null || cursor.count < 1) return null
        // Index 0 is skipped, and i advances once per field. The argument order must therefore
        // follow the column order, or every later read shifts. The last field, last_seen, is read
        // at index 25.
        var i = 1
        // unit_id, the network version, the triggers and cts fall back to "" on SQL NULL, while
        // the three ids stay nullable. Flags are stored as integers, and only 1 reads as true.
        return AbNormalAd(
            pimp_id = cursor.getString(i++), imp_id = cursor.getString(i++),
            creative_id = cursor.getString(i++), unit_id = cursor.getString(i++) ?: "",
            ad_type = cursor.getInt(i++), ad_format = cursor.getInt(i++), ad_format_class = cursor.getInt(i++),
            ab = cursor.getInt(i++), ad_network_ver = cursor.getString(i++) ?: "",
            clicked = cursor.getInt(i++) == 1, closed = cursor.getInt(i++) == 1,
            killed = cursor.getInt(i++) == 1, blocked = cursor.getInt(i++) == 1,
            blocked_triggers = cursor.getString(i++) ?: "", clicks = cursor.getInt(i++),
            duration = cursor.getLong(i++), display_time = cursor.getLong(i++), end_time = cursor.getLong(i++),
            return_time = cursor.getLong(i++), blocked_time = cursor.getLong(i++), st = cursor.getLong(i++),
            nads = cursor.getInt(i++), cts = cursor.getString(i++) ?: "",
            number_of_seen = cursor.getInt(i++), last_seen = cursor.getLong(i)
        )
    }

    /**
     * A null ad gives an empty ContentValues, because return@apply leaves only the lambda and the
     * empty map is still returned.
     */
    fun toContentValues(ad: AbNormalAd?): ContentValues = ContentValues().apply {
        if (ad == null) return@apply
        // The column names differ from the field names: pimp_id is written as puuid, imp_id as
        // iuuid, and so on.
        put("puuid", ad.pimp_id)
        put("iuuid", ad.imp_id)
        put("cid", ad.creative_id)
        put("uid", ad.unit_id)
        put("adt", ad.ad_type)
        put("adf", ad.ad_format)
        put("adfc", ad.ad_format_class)
        put("ab", ad.ab)
        put("anv", ad.ad_network_ver)
        // SQLite stores a true Boolean as 1, which is the value parse tests for.
        put("clicked", ad.clicked)
        put("closed", ad.closed)
        put("killed", ad.killed)
        put("blocked", ad.blocked)
        put("blocked_triggers", ad.blocked_triggers)
        put("clicks", ad.clicks)
        put("duration", ad.duration)
        put("dt", ad.display_time)
        put("et", ad.end_time)
        put("rt", ad.return_time)
        put("bt", ad.blocked_time)
        put("st", ad.st)
        put("nads", ad.nads)
        put("cts", ad.cts)
    }
}
