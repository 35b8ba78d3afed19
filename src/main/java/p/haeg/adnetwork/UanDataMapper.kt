/*
 * Converts between UANData and database rows. parse reads the cursor's current row by column
 * position, and toContentValues writes an entry under short column keys. The query must return
 * columns in the order parse reads them, indexes 0 to 13. Numeric IDs are stored as text and
 * booleans as integers, so the two directions must change together.
 */
package p.haeg.adnetwork

import android.content.ContentValues
import android.database.Cursor
import com.mibefen.sdk.engine.features.uan.UANData
import com.mibefen.sdk.engine.features.uan.UANFailureReason

internal class UanDataMapper: CursorMapper<UANData>() {
    override fun parse(cursor: Cursor?): UANData? {
        cursor?.let {
            // Only the count is checked, so the caller must have moved the cursor onto a row; a
            // null or empty cursor gives null.
            if (it.count < 1) return null
            val failureReason = it.getString(0)
            val mediationSDKName = it.getString(1)
            val mediationSDKVersion = it.getString(2)
            val adNetworkSDKName = it.getString(3)
            val adNetworkSDKVersion = it.getString(4)
            val missingDescription = it.getString(5)
            val ahSDKSupportRange = it.getString(6)
            // Only 1 counts as true; 0 or any other value reads as false.
            val isFreshInstall = it.getInt(7) == 1
            val isInitDone = it.getInt(8) == 1
            val isConfigLoaded = it.getInt(9) == 1
            val quantity = it.getInt(10)
            val adFormat = it.getInt(11)
            val presentationAdFormat = it.getInt(12)
            val timestamp = it.getLong(13)

            return UANData(
                quantity = quantity,
                failureReason = UANFailureReason.fromString(failureReason),
                description = missingDescription,
                mediation = mediationSDKName.toIntOrNull() ?: -1,
                mediationVersion = mediationSDKVersion,
                adNetwork = adNetworkSDKName.toIntOrNull() ?: -1,
                adNetworkVersion = adNetworkSDKVersion,
                ahSDKSupportRange = ahSDKSupportRange,
                isFreshInstall = isFreshInstall,
                isInitDone = isInitDone,
                isConfigLoaded = isConfigLoaded,
                adFormat = adFormat,
                presentationAdFormat = presentationAdFormat,
                timestamp = timestamp,
            )
        }
        return null
    }

    /**
     * A null entry yields an empty ContentValues rather than an exception.
     */
    fun toContentValues(entry: UANData?): ContentValues {
        val values = ContentValues()
        entry ?: return values
        // A null failure reason is stored as "", which parse later passes to
        // UANFailureReason.fromString.
        values.put("fr", entry.failureReason?.toString() ?: "")
        // The int ID is written as text, matching the toIntOrNull read in parse.
        values.put("me", entry.mediation.toString())
        values.put("me_ver", entry.mediationVersion)
        values.put("an", entry.adNetwork.toString())
        values.put("an_ver", entry.adNetworkVersion)
        values.put("desc", entry.description)
        values.put("ah_sr", entry.ahSDKSupportRange)
        values.put("i_f", entry.isFreshInstall)
        values.put("i_d", entry.isInitDone)
        values.put("c_l", entry.isConfigLoaded)
        values.put("q", entry.quantity)
        values.put("a_f", entry.adFormat)
        values.put("p_a_f", entry.presentationAdFormat)
        values.put("ts", entry.timestamp)
        return values
    }
}
