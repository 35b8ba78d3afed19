/*
 * Holds a titled group of dashboard items and serialises it to JSON, resolving the header and each
 * item through the given Context.
 */
package p.haeg.adnetwork

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

data class DashboardSection(
    val header: UiText,
    val items: List<DashboardItem>,
    val tab: ReportSection
) {
    fun toJson(context: Context): JSONObject = JSONObject().apply {
        put("title", header.resolve(context))
        put("items", JSONArray().apply { items.forEach { put(it.toJson(context)) } })
    }
}
