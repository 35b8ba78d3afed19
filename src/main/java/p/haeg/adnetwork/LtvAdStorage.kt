/*
 * Stores LTV ad records in ltv_table through the shared database helper. Saves are upserts keyed
 * by impression id. Reads return rows whose lt is not 0, sorted ascending by lt. Deletes use the
 * load timestamps of the first and last ads.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.features.ltv.LtvAd
import com.mibefen.sdk.storage.db.entities.DataConvertorLtvAd

object LtvAdStorage {

    private val dataConvertorLtvAd = DataConvertorLtvAd()

    fun saveLtvAd(ltvAd: LtvAd) {
        DbQuery(
            table = "ltv_table",
            args = arrayOf("iuuid"),
            params = arrayOf(ltvAd.imp_id),
            values = dataConvertorLtvAd.toContentValues(ltvAd)
        ).let {
            SharedPrefs.getDatabaseHelper().upsert(it)
        }
    }

    fun readLtvAds(): List<LtvAd> {
        val query = DbQuery(
            table = "ltv_table",
            args = arrayOf("lt"),
            params = arrayOf("0"),
            comparison = DbQuery.Comparison.NOT_EQUAL,
            sortOrder = DbQuery.SortOrder.ASCENDING,
            sortByField = "lt",
            null
        )
         return SharedPrefs.getDatabaseHelper().queryList(query, dataConvertorLtvAd)
    }

    fun deleteLtvAds(ads: List<LtvAd>) {
        // Returns early on an empty list, because first() and last() would throw.
        if (ads.isEmpty()) return

        // Only the first and last ads' timestamps reach the query. For a list returned by
        // readLtvAds, sorted ascending by lt, these are its lowest and highest.
        val oldestAd = ads.first()
        val lastAd = ads.last()

        DbQuery(
            table = "ltv_table",
            args = arrayOf("lt", "lt"),
            params = arrayOf(oldestAd.ad_loaded_ts.toString(), lastAd.ad_loaded_ts.toString())
        ).let {
            SharedPrefs.getDatabaseHelper().deleteRows(it)
        }
    }
}
