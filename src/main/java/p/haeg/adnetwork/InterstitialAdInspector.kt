/*
 * Reads private fields of an interstitial ad object by reflection to check its display state and
 * to get its GAM ad unit id.
 */
package p.haeg.adnetwork

internal object InterstitialAdInspector {

    fun isReadyForPrebidDisplay(ad: Any): Boolean {
        val field = FieldAccessor.findDeclaredField(ad::class.java, "interstitialAdUnitState") ?: return false
        field.isAccessible = true
        // Returns false when the field holds null or any other state.
        return field.get(ad)?.toString() == "READY_TO_DISPLAY_PREBID"
    }

    fun getGamAdUnitId(ad: Any): String? {
        return JsonUtils2.runCatchingLogged {
            val field = FieldAccessor.findDeclaredField(ad::class.java, "gamAdUnitId")!!
            field.isAccessible = true
            field.get(ad) as? String
        }
    }
}
