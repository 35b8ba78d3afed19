package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.storage.db.entities.DataConvertorLevelPlayMissedAd

/**
 * Persists LevelPlay missed ad details in the database and loads them back.
 */
object LevelPlayMissedAdStore {

    private val missedAdConverter = DataConvertorLevelPlayMissedAd()

    /**
     * Saves the missed ad details to the levelplay table, keyed by ad format.
     *
     * @param levelPlayMissedAdData the data to save
     */
    fun saveMissedAd(levelPlayMissedAdData: LevelPlayMissedAdData) {
        // The row is selected by ad_format. Exceptions from execute are not caught here, unlike in
        // loadMissedAd.
        val dbQuery = DbQuery(
            table = "levelplay_table",
            args = arrayOf("ad_format"),
            params = arrayOf(levelPlayMissedAdData.adFormat.toString()),
            values = missedAdConverter.toDbValues(levelPlayMissedAdData)
        )
        SharedPrefs.getDatabaseHelper().upsert(dbQuery)
    }

    /**
     * Loads the missed ad details for the given ad format from the levelplay table.
     *
     * @return the {@link LevelPlayMissedAdData} containing the details, or null if none is found or the query fails
     */
    fun loadMissedAd(
        adFormat: AdFormat
    ): LevelPlayMissedAdData? {
        // Any failure, including the cast of the query result, returns null instead of
        // propagating. limit = 1 returns at most one row.
        return try {
            val dbQuery = DbQuery(
                table = "levelplay_table",
                args = arrayOf("ad_format"),
                params = arrayOf(adFormat.id.toString()),
                comparison = DbQuery.Comparison.EQUAL,
                sortByField = null,
                sortOrder = null,
                limit = 1
            )
            SharedPrefs.getDatabaseHelper().queryFirst(dbQuery, missedAdConverter) as LevelPlayMissedAdData?
        } catch (e: Exception) {
            null
        }
    }
}
