/*
 * Holds one snapshot of integration details and serializes it for the dashboard: toJson nests
 * device and app info under fixed keys, adds an AppLovin SDK key for MAX mediation, and appends
 * each section's own JSON. Equality and hashing cover all six properties, so snapshots compare by
 * value.
 */
package p.haeg.adnetwork

import android.content.Context
import com.mibefen.sdk.engine.AdSdk
import com.applovin.sdk.AppLovinSdk
import org.json.JSONArray
import org.json.JSONObject

internal class IntegrationDashboardInfo(
    val mediation: AdSdk?,
    val launchCount: Int,
    val date: String,
    val deviceInfo: DeviceInfo3,
    val appInfo: AppInfo,
    val sections: List<DashboardSection>
) {

    fun toJson(context: Context?): JSONObject {
        val deviceInfoJson = JSONObject()
            .put("model", deviceInfo.model)
            .put("system_version", deviceInfo.systemVersion)

        val applicationInfoJson = JSONObject()
            .put("version", appInfo.version)
            .put("build", appInfo.build)

        val integrationDataJson = JSONObject().apply {
            put("launch_count", launchCount)
            put("date", date)
            put("device_info", deviceInfoJson)
            put("app_info", applicationInfoJson)
            // Without a context, both the SDK key and the sections array are left out because each
            // needs ctx, so the result holds just the four base entries.
            context?.let { ctx ->
                if (mediation == AdSdk.MAX) {
                    put("alsk", AppLovinSdk.getInstance(ctx).sdkKey)
                }
                put("sections", JSONArray().apply {
                    for (section in sections) {
                        put(section.toJson(ctx))
                    }
                })
            }
        }

        return integrationDataJson
    }

    override fun toString(): String {
        return "IntegrationDashboardInfo(" +
                "mediation=$mediation, " +
                "launchCount=$launchCount, " +
                "date=$date, " +
                "deviceInfo=$deviceInfo, " +
                "appInfo=$appInfo, " +
                "sections=$sections" +
                ")"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IntegrationDashboardInfo) return false

        if (mediation != other.mediation) return false
        if (launchCount != other.launchCount) return false
        if (date != other.date) return false
        if (deviceInfo != other.deviceInfo) return false
        if (appInfo != other.appInfo) return false
        if (sections != other.sections) return false

        return true
    }

    override fun hashCode(): Int {
        // In Kotlin, hashCode() on a null reference returns 0, so a null mediation still hashes.
        // Each later step multiplies by 31 and adds the next property's hash, matching the fields
        // compared in equals.
        var result = mediation.hashCode()
        result = 31 * result + launchCount
        result = 31 * result + date.hashCode()
        result = 31 * result + deviceInfo.hashCode()
        result = 31 * result + appInfo.hashCode()
        result = 31 * result + sections.hashCode()
        return result
    }
}
