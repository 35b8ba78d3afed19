/*
 * Reads three integer view settings from the "ric" object nested under the given ad format's entry
 * in a config JSON. optInt yields 0 for a missing key, and a missing config, format entry or "ric"
 * object also gives 0.
 */
package p.haeg.adnetwork

import org.json.JSONObject

internal class AdConfigParser2(configJson: JSONObject?, adFormat: String) : ViewSizeProvider {
    private val ricConfig = configJson?.optJSONObject(adFormat)?.optJSONObject("ric")

    override fun getWidth(): Int = ricConfig?.optInt("pre_ri_md") ?: 0

    override fun getHeight(): Int = ricConfig?.optInt("l_md") ?: 0

    override fun getPadding(): Int = ricConfig?.optInt("ri_md") ?: 0
}
