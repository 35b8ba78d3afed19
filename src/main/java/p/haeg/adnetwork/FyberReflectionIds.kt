/*
 * Holds nine ReflectionId values, one for each Fyber element named by a field.
 */
package p.haeg.adnetwork

data class FyberReflectionIds(
    val inneractiveAdSpotManager: ReflectionId,
    val cid: ReflectionId,
    val inneractiveFullscreenUnitController: ReflectionId,
    val fullscreenUnitControllerString: ReflectionId,
    val inneractiveAdSpotString: ReflectionId,
    val vastTag: ReflectionId,
    val vastEscapedTag: ReflectionId,
    val htmlViewTag: ReflectionId,
    val tnsResponse: ReflectionId
)
