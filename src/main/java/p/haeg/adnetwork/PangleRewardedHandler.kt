/*
 * Resolves the Pangle rewarded ad object behind a mediated ad. For ADMOB, GAM, MAX, ADMOST and
 * GRAVITE it pulls a PAGRewardedAd out of the ad reference by reflection. For LevelPlay and
 * IronSource it follows the cached LevelPlay adapter objects by reflection. For any other mediator
 * it uses the ad reference as is. The callback comes from PangleRewardedHandler2, and no session
 * is created.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.ironsource.mediationsdk.AbstractAdapter
import com.ironsource.mediationsdk.adunit.adapter.internal.BaseAdAdapter

class PangleRewardedHandler(private val adNetworkParams: AdNetworkParams) : AdSessionBase() {


    override fun createAdView(): Any? {

        when (params.mediatorExtraData.adSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> {
                return getPangleRewardAd()
            }

            AdSdk.LEVELPLAY, AdSdk.IRONSOURCE -> {
                return getIronSourceRewardListener()
            }

            else -> {
                return params.adRef

            }

        }

    }

    override fun createCallback(): PangleRewardedHandler2 {
        return PangleRewardedHandler2(params)
    }

    override val params: AdNetworkParams
        get() = adNetworkParams

    override fun createSession(): Nothing? {
        return null
    }

    private fun getAdapterMapValue(abstractAdapter: AbstractAdapter, propertyName: String): Any? {
        val field = FieldAccessor.readField(abstractAdapter, propertyName, Map::class.java)
        // Returns the first value in the map's iteration order, or null when the field value is
        // not a Map or the map is empty.
        if (field is Map<*, *>) return field.values.firstOrNull()
        return null
    }


    // Walks from the cached IronSource Pangle adapter to its rewarded video ad listener
    private fun getIronSourceRewardListener(): Any? {
        // Both IronSource classes must be loadable, since the casts and class literals below need
        // them; otherwise the result is null.
        if (ClassAvailability.isClassAvailable("com.ironsource.mediationsdk.adunit.adapter.internal.BaseAdAdapter") &&
            ClassAvailability.isClassAvailable("com.ironsource.mediationsdk.AbstractAdapter")
        ) {
            val resolutionResult =
                LevelPlayAdResolver.getOrCreateCachedAdObject()?.let { cached ->
                    ReflectionHelper.search(cached, 0) { it.javaClass.name.contains("Pangle") }
                }
            if (resolutionResult != null) {
                val abstractAdapter = resolutionResult.first as AbstractAdapter
                val listener = getAdapterMapValue(abstractAdapter, "mSlotIdToRewardedVideoListener")
                if (listener != null) {
                    // The listener map value goes through getWeakReferenced before the
                    // BaseAdAdapter is extracted from it.
                    val weakReferenced = LevelPlayAdResolver.getWeakReferenced(listener)
                    val baseAdAdapter =
                        ReflectionHelper.extract(BaseAdAdapter::class.java, weakReferenced, 0)
                    if (baseAdAdapter != null) {
                        val abstractAdapter1 =
                            ReflectionHelper.extract(AbstractAdapter::class.java, baseAdAdapter, 0)
                        if (abstractAdapter1 != null) {
                            return getAdapterMapValue(abstractAdapter1, "mSlotIdToRewardedVideoAdListener")
                        }
                    }
                }
            }
        }
        // Reached when a class is absent or any step of the chain yields null.
        return null
    }


    private fun getPangleRewardAd(): Any? {
        if (ClassAvailability.isClassAvailable("com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd")) {
            // Unchecked cast: the registered Pangle rewarded object must be a RewardedConfig4, or
            // this throws ClassCastException.
            val pangleConfig =
                AdapterManager.getDefaultInstance()
                    .getAdObject(AdSdk.PANGLE, AdFormat.REWARDED) as RewardedConfig4
            // MAX ads use the maxObject setting and every other mediator routed here uses
            // googleObject; each gives its md value as the last extract argument.
            if (params.mediatorExtraData.adSdk == AdSdk.MAX) {
                return ReflectionHelper.extract(
                    ReflectionId.PANGLE_MAX_OBJECT,
                    PAGRewardedAd::class.java,
                    params.adRef,
                    pangleConfig.maxObject.md.toInt()

                )
            } else {
                return ReflectionHelper.extract(
                    ReflectionId.PANGLE_GOOGLE_OBJECT,
                    PAGRewardedAd::class.java,
                    params.adRef,
                    pangleConfig.googleObject.md.toInt()
                )
            }
        }
        return null
    }

}
