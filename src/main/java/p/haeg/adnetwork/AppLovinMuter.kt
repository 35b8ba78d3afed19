/*
 * Mutes the AppLovin SDK once per process, only when both its SDK and settings classes are loaded;
 * the flag is set after muting, so an attempt that throws first is retried on the next call.
 */
package p.haeg.adnetwork

import p.haeg.adnetwork.JsonUtils2.runCatchingLogged
import com.mibefen.sdk.engine.MibeFen
import com.applovin.sdk.AppLovinSdk
import java.util.concurrent.atomic.AtomicBoolean

object AppLovinMuter {

    private val initialized = AtomicBoolean(false)

    fun muteAppLovin(): Unit? = runCatchingLogged {
        if (!initialized.get() &&
            ClassAvailability.isClassLoaded("com.applovin.sdk.AppLovinSdk") &&
            ClassAvailability.isClassLoaded("com.applovin.sdk.AppLovinSdkSettings")
        ) {
            val applovinSDK = AppLovinSdk.getInstance(MibeFen.getContext())
            applovinSDK.settings.setMuted(true)
            initialized.set(true)
        }
    }


}
