/*
 * Resolves the rewarded-ad object for an adapter, chosen by the mediating SDK; any SDK without a
 * builder uses the ad reference itself. The ADMOB/GAM, MAX-type and MESON builders first check
 * that a class is loadable and then extract the object from adRef by reflection. IronSource and
 * LevelPlay go through resolveRewardedObject, which can cache a listener from a reflected map in
 * extras under the bid id. Those two SDKs also get an AdNetworkWrapper watching two reward
 * activity class names, while every other SDK gets a DefaultAdHandler. createSession always
 * returns null.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.app.Application
import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mbrg.adapter.custom.rewardbetaadapter.AdmobNewRewardVideoAdapter
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.google.ads.mediation.mintegral.mediation.MintegralRewardedAd

internal class RewardedObjectAdapter(override val params: AdNetworkParams) : AdSessionBase() {

    /**
     * An entry cached in extras under the bid id is tried first. Only when extras is null or that
     * lookup yields null is adObj searched for an object whose class name contains "Mintegral".
     * From that object the named map is read, and a missing or empty map gives null.
     */
    fun resolveRewardedObject(ad: Any?): Any? =
        extras?.let {
            LevelPlayAdResolver.getWeakReferenced(it[params.mediatorExtraData.bidId])
        } ?: ad?.let { adObj ->
            ReflectionHelper.search(adObj, 0) { it.javaClass.name.contains("Mintegral") }?.let { mintegral ->
                FieldAccessor.getFieldValue(
                    mintegral.first,
                    "mRewardedVideoPlacementIdToSmashListener",
                    0,
                    Map::class.java
                )?.takeIf { it.isNotEmpty() }?.let { dataMap ->
                    resolveFromDataMap(dataMap)
                }
            }
        }


    // Caches the first listener under the bid id and falls back to the passed ad object
    private fun resolveFromDataMap(dataMap: Map<*, *>): Any? =
        dataMap.values.firstOrNull()?.let { firstObject ->
            params.mediatorExtraData.bidId?.let { bidId ->
                extras = mapOf(bidId to firstObject)
                // extras is replaced, not merged, so only the latest bid id stays cached. With a
                // null bid id nothing is cached, and params.adRef is returned, as it is when the
                // first map value is null or resolves to null.
                LevelPlayAdResolver.getWeakReferenced(firstObject)
            }
        } ?: params.adRef

    override fun createAdView() = params.run {
        when (mediatorExtraData.adSdk) {
            AdSdk.ADMOB, AdSdk.GAM -> createAdmobRewardedObject()
            // ADMOST and GRAVITE share the MAX extraction path.
            AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> createMaxRewardedObject()
            AdSdk.MESON -> createMesonRewardedObject()
            AdSdk.IRONSOURCE, AdSdk.LEVELPLAY -> createIronSourceRewardedObject()
            else -> adRef
        }
    }

    override fun createSession() = null
    override fun createCallback() = params.run {
        // Only IronSource and LevelPlay get the wrapper with the two activity class names. Every
        // other SDK gets the default handler.
        if (mediatorExtraData.adSdk == AdSdk.IRONSOURCE || mediatorExtraData.adSdk == AdSdk.LEVELPLAY) {
            AdNetworkWrapper(
                AdHandlerFactoryImpl(), this, listOf(
                    "com.mbridge.msdk.reward.player.MBRewardVideoActivity",
                    "com.mbridge.msdk.newreward.player.MBRewardVideoActivity"
                )
            )
        } else {
            DefaultAdHandler(params)
        }
    }

    private fun createAdmobRewardedObject() = params.run {
        // When both classes are present, the AdmobNewRewardVideoAdapter branch wins. Both branches
        // use the same reflection id and numeric argument.
        if (ClassAvailability.isAvailable("com.mbrg.adapter.custom.rewardbetaadapter.AdmobNewRewardVideoAdapter")) {
            ReflectionHelper.extract(
                ReflectionId.MINTEGRAL_ADMOB_REWARDED_OBJECT,
                AdmobNewRewardVideoAdapter::class.java,
                adRef,
                9
            )
        } else if (ClassAvailability.isAvailable("com.google.ads.mediation.mintegral.mediation.MintegralRewardedAd")) {
            ReflectionHelper.extract(
                ReflectionId.MINTEGRAL_ADMOB_REWARDED_OBJECT,
                MintegralRewardedAd::class.java,
                adRef,
                9
            )
        } else null
    }


    private fun createMaxRewardedObject() = params.run {
        if (ClassAvailability.isAvailable("com.mbridge.msdk.out.MBBidRewardVideoHandler")) {
            // When the cache holds no MintegralRewardedAdapter for rewarded, no object is built,
            // since the class check above does not cover it.
            val config = AdapterManager.getDefaultInstance().getAdObject(AdSdk.MINTEGRAL, AdFormat.REWARDED) as? MintegralRewardedAdapter
                ?: return@run null
            // Unlike the other builders, the numeric argument comes from the cached config's
            // maxAdViewDetails.md rather than a fixed value.
            ReflectionHelper.extract(
                ReflectionId.MINTEGRAL_MAX_REWARDED_OBJECT,
                MBBidRewardVideoHandler::class.java,
                adRef,
                config.maxAdViewDetails.md
            )
        } else {
            null
        }
    }

    private fun createMesonRewardedObject() = params.run {
        if (ClassAvailability.isAvailable("com.mbridge.msdk.out.MBBidRewardVideoHandler")) {
            // This extraction passes no ReflectionId, unlike the other builders.
            ReflectionHelper.extract(
                MBBidRewardVideoHandler::class.java,
                adRef,
                3
            )
        } else {
            null
        }
    }

    private fun createIronSourceRewardedObject() = run {
        // The Mintegral object is first resolved from the LevelPlay ad reference, and then its
        // listener map is searched.
        val adObject = LevelPlayAdResolver.resolveAdObject(
            params.adRef,
            AdSdk.MINTEGRAL
        )
        resolveRewardedObject(adObject)
    }

}
