/*
 * Bundles four ReflectionId values, one each for obj, json, creativeId and tag.
 */
package p.haeg.adnetwork

data class ApplovinFullScreenRefIds(
    val obj: ReflectionId,
    val json: ReflectionId,
    val creativeId: ReflectionId,
    val tag: ReflectionId
)
