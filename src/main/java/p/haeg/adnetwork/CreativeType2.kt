/*
 * Pairs each creative kind with the fixed string tag held in value; eight of the ten tags start
 * with "programmatic/", and JSON uses "comet/campaign".
 */
package p.haeg.adnetwork

enum class CreativeType2(val value: String) {
    UNKNOWN("unknown"),
    MRAID_HTML("programmatic/mraid"),
    MRAID_HTML_URL("programmatic/mraid-url"),
    MRAID_HTML_VIDEO("programmatic/admob-video"),
    MRAID_HTML_ENCODED("programmatic/static-interstitial"),
    VAST_ENCODED("programmatic/vast"),
    VAST("programmatic/vast-vpaid"),
    JSON("comet/campaign"),
    ADMOB_AD_REDIRECTION("programmatic/scar-admob-video"),
    ADMOB_AD_REDIRECTION_2("programmatic/scar-admob-display");
}
