/*
 * Keeps a running count of matching UAN events in uan_table, working on the IO dispatcher.
 * createOrUpdateUAN reads the stored quantity for the row that matches the five key columns and
 * writes it back one higher. fetchAllUANEvents reads rows ordered by ts, and removeUANEvents
 * deletes using the timestamps at both ends of a given list. All three use one lazily created
 * mapper.
 */
package com.mibefen.sdk.engine.features.uan

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import p.haeg.adnetwork.DbQuery
import p.haeg.adnetwork.SharedPrefs
import p.haeg.adnetwork.UanDataMapper

internal object UANDataHandler {

    private val dataConvertorUAN by lazy { UanDataMapper() }
    /**
     * These columns form the row key, and their order must match the values built in
     * primaryKeySelectionArgs.
     */
    private val compositePrimaryKey =
        arrayOf("fr", "desc", "p_a_f", "an_ver", "an")

    private fun getExistingQuantity(uanData: UANData): Int {
        val query = DbQuery(
            "uan_table",
            compositePrimaryKey,
            primaryKeySelectionArgs(uanData),
            DbQuery.Comparison.EQUAL,
            DbQuery.SortOrder.DESCENDING,
            "ts",
            1
        )

        val existingData = SharedPrefs.getDatabaseHelper().queryFirst(query, dataConvertorUAN)
        // When no row is stored, the count is zero, so a new event is written with quantity 1.
        return existingData?.quantity ?: 0
    }

    private fun primaryKeySelectionArgs(uanData: UANData) = arrayOf(
        uanData.failureReason?.toString() ?: "",
        uanData.description,
        uanData.presentationAdFormat.toString(),
        uanData.adNetworkVersion,
        uanData.adNetwork.toString()
    )

    suspend fun createOrUpdateUAN(uan: UANData) {
        withContext(Dispatchers.IO) {
            val existingQuantity = getExistingQuantity(uan)
            // Example: a stored quantity of 3 is written back as 4.
            val updatedUan = uan.copy(quantity = existingQuantity + 1)

            val query = DbQuery(
                "uan_table",
                compositePrimaryKey,
                primaryKeySelectionArgs(updatedUan),
                dataConvertorUAN.toContentValues(updatedUan)
            )
            SharedPrefs.getDatabaseHelper().upsert(query)
        }
    }

    suspend fun fetchAllUANEvents(): List<UANData> {
        return withContext(Dispatchers.IO) {
            val query = DbQuery(
                "uan_table",
                arrayOf("ts"),
                arrayOf("0"),
                DbQuery.Comparison.NOT_EQUAL,
                DbQuery.SortOrder.ASCENDING,
                "ts",
                null
            )
            SharedPrefs.getDatabaseHelper().queryList(query, dataConvertorUAN)
        }
    }

    suspend fun  removeUANEvents(events: List<UANData>) {
        withContext(Dispatchers.IO) {
            // An empty list has nothing to delete.
            if (events.isEmpty()) return@withContext

            // Only the first and last timestamps are passed on, so the list should keep the
            // ascending ts order that fetchAllUANEvents returns.
            val firstTimestamp = events.first().timestamp
            val lastTimestamp = events.last().timestamp

            val selectionArgs = arrayOf(firstTimestamp.toString(), lastTimestamp.toString())
            val keyArgs = arrayOf("ts", "ts")

            val query = DbQuery(
                "uan_table",
                keyArgs,
                selectionArgs
            )
            SharedPrefs.getDatabaseHelper().deleteRows(query)
        }
    }
}
