package p.haeg.adnetwork

import org.json.JSONObject

internal class AdConfigParser2(configJson: JSONObject?, adFormat: String) : ViewSizeProvider {
    /**
     * Null when the config, the format entry or "ric" is missing; every size then reads 0.
     */
    private val ricConfig = configJson?.optJSONObject(adFormat)?.optJSONObject("ric")

    override val width: Int
        get() = ricConfig?.optInt("pre_ri_md") ?: 0

    override val height: Int
        get() = ricConfig?.optInt("l_md") ?: 0

    override val padding: Int
        get() = ricConfig?.optInt("ri_md") ?: 0
}
