/*
 * Holds one required JSON reflection ID and two optional ones; the secondary constructor leaves
 * both optional IDs null.
 */
package p.haeg.adnetwork

data class AdmobGamNativeAdReflectionIds(
    val jsonReflectionId: ReflectionId,
    val objectReflectionId: ReflectionId?,
    val customObjectReflectionId: ReflectionId?
) {
    constructor(jsonReflectionId: ReflectionId) : this(jsonReflectionId, null, null)
}
