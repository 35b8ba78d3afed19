/*
 * Builds a payload map whose "user" JSON object nests an ext.eids array of external user IDs,
 * leaving out those whose source appears in a block list. The ID list and the raw block list come
 * from two single-method source interfaces given to the constructor, and both are read anew on
 * each build call. No IDs, all IDs skipped, or a JSON failure each give an empty map, so callers
 * can merge the result without checks.
 */
package com.amazon.device.ads

import androidx.annotation.VisibleForTesting
import com.amazon.aps.ads.common.ApsExternalUserId
import com.amazon.aps.shared.APSAnalytics
import com.amazon.aps.shared.ApsMetrics
import com.amazon.aps.shared.analytics.APSEventSeverity
import com.amazon.aps.shared.analytics.APSEventType
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Builds the user section of the payload from the external user IDs, skipping IDs whose source is blocked.
 *
 * The payload shape:
 * {
 *   "user" : {
 *     "ext" : {
 *       "eids" : [ ... ]
 *     }
 *   }
 * }
 */
class ApsExternalUserIdPayload(
    private val externalIdsSource: ExternalIdsSource,
    private val blockListSource: BlockListSource
) {

    fun interface ExternalIdsSource {
        fun get(): List<ApsExternalUserId>?
    }

    fun interface BlockListSource {
        fun getRawBlockList(): String?
    }

    fun build(): Map<String, Any> {
        val identifiers = externalIdsSource.get()
        // A null or empty ID list returns before any JSON work or metric.
        if (identifiers.isNullOrEmpty()) {
            return emptyMap()
        }

        try {
            val eids = JSONArray()
            for (eid in identifiers) {
                if (eid == null || isBlocked(eid.source)) {
                    continue
                }

                eids.put(eid.toJson())
            }

            // When every entry was null or blocked, no user object and no metric are produced.
            if (eids.length() == 0) {
                return emptyMap()
            }

            val ext = JSONObject().apply {
                put("eids", eids)
            }
            val user = JSONObject().apply {
                put("ext", ext)
            }

            // Reports how many IDs were kept, as text; three kept IDs send "3".
            ApsMetrics.customEvent(
                METRIC_FORWARDED_EVENT,
                eids.length().toString(),
                null
            )

            return mapOf("user" to user)
        } catch (exception: JSONException) {
            APSAnalytics.logEvent(
                APSEventSeverity.ERROR,
                APSEventType.EXCEPTION,
                ERROR_BUILD_PAYLOAD,
                exception
            )
            return emptyMap()
        }
    }

    @VisibleForTesting
    internal fun isBlocked(source: String?): Boolean {
        // IDs with no source can't match the block list, so they are kept.
        if (source == null) {
            return false
        }

        // The block list is fetched and parsed once per ID checked, not once per build.
        val rawBlockList = blockListSource.getRawBlockList() ?: return false

        // The block list must be a JSON array matched by exact string; text that fails to parse
        // blocks nothing.
        return try {
            val blockList = JSONArray(rawBlockList)
            var index = 0
            while (index < blockList.length()) {
                if (blockList.optString(index) == source) {
                    return true
                }
                index++
            }
            false
        } catch (ignored: JSONException) {
            false
        }
    }

    companion object {
        private const val ERROR_BUILD_PAYLOAD = "Failed to build external user IDs payload"
        private const val METRIC_FORWARDED_EVENT = "ForwardedUserExternalIdEvent"
    }
}
