/*
 * Models dashboard rows as a sealed hierarchy and turns each row into a JSONObject, resolving
 * UiText and string resources against the given Context. Most rows emit a title/value pair.
 * AdFormatItem and SwitchItem build a LabelValueItem and reuse its toJson, so they share that
 * shape. AdNetworkItem writes its own keys, including a fixed type of network_info. The base
 * toJson returns an empty object.
 */
package p.haeg.adnetwork

import android.content.Context
import com.mibefen.sdk.R
import com.mibefen.sdk.configuration.model.AdapterStatus
import com.mibefen.sdk.engine.adformat.AdFormat
import org.json.JSONArray
import p.haeg.adnetwork.AhStatus.Companion.fromFlag
import org.json.JSONObject

sealed class DashboardItem {

    open fun toJson(context: Context): JSONObject = JSONObject()

    data class AdFormatItem(
        val adFormatStatus: IntegrationStatus,
    ) : DashboardItem() {
        override fun toJson(context: Context): JSONObject {
            return LabelValueItem(
                label = adFormatStatus.getStatusText(),
                value = adFormatStatus.getStatusDescription()
            ).toJson(context)
        }
    }

    data class LabelValueItem(
        val label: UiText,
        val value: UiText
    ) : DashboardItem() {
        override fun toJson(context: Context): JSONObject {
            return JSONObject().apply {
                put("title", label.resolve(context))
                put("value", value.resolve(context))
            }
        }
    }

    data class AdNetworkItem(
        val name: String,
        val sdkVersion: String,
        val supportedVersionRange: String,
        val interstitialTimeLimit: String?,
        val rewardedTimeLimit: String?,
        val status: AdapterStatus
    ) : DashboardItem() {
        override fun toJson(context: Context): JSONObject {
            return JSONObject().apply {
                put("name", name)
                put("type", "network_info")
                put("version", sdkVersion)
                put("supported_versions", supportedVersionRange)
                put("status", status.getStatusMessage(context))
                // A null time limit is passed unchanged as the format argument of the string
                // resource.
                put("rewardedTimeLimit", context.getString(R.string.ah_rewarded_time_limit_arg, rewardedTimeLimit))
                put("interstitialTimeLimit", context.getString(R.string.ah_interstitial_time_limit_arg, interstitialTimeLimit))
            }
        }
    }

    data class AdFormatUnitIDs(
        val unitIDs: List<String>
    ) : DashboardItem() {
        override fun toJson(context: Context): JSONObject {
            return JSONObject().apply {
                put("title", "Monitored Ad Unit IDs")
                val jsonArray = JSONArray()
                // Ids keep their list order, and duplicates are written as separate entries.
                unitIDs.forEach { unitId ->
                    jsonArray.put(unitId)
                }
                put("value", jsonArray)
            }
        }

        /**
         * Builds display text: the no-data resource for an empty list, otherwise the ids joined by
         * a blank line. For example, ids a and b become a, an empty line, then b.
         */
        fun getUnitIdsText(context: Context): String {
            return when {
                unitIDs.isEmpty() -> {
                    context.getString(R.string.ah_ad_unit_no_data)
                }

                else -> unitIDs.joinToString("\n\n")
            }
        }
    }

    data class AdFormatHeader(
        val adFormat: AdFormat,
    ) : DashboardItem() {
        override fun toJson(context: Context): JSONObject {
            return JSONObject().apply {
                put("title", adFormat.toString())
                // Headers carry an empty value so they fit the same title/value shape as the other
                // rows.
                put("value", "")
            }
        }
    }

    data class SwitchItem(
        val title: UiText,
        val description: UiText,
        val isChecked: () -> Boolean,
        val onCheckedChange: (Boolean) -> Unit
    ) : DashboardItem() {
        /**
         * isChecked is called here, so the JSON reflects the switch state when it is serialized.
         * fromFlag maps the Boolean to a status whose state text becomes the value.
         */
        override fun toJson(context: Context): JSONObject {
            return LabelValueItem(
                label = title,
                value = isChecked().fromFlag().state
            ).toJson(context)
        }
    }
}
