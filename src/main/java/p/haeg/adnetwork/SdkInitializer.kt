/*
 * Runs the AdMob, AppLovin and video muters in turn, only when isAdSdkEnabled returns true.
 */
package p.haeg.adnetwork

internal object SdkInitializer {

    fun initialize() {

        if (!isAdSdkEnabled()) return

        AdMobVolumeMuter.muteAds()
        AppLovinMuter.muteAppLovin()
        MuteVideoController.muteVideo()
    }
}
