/*
 * Pairs a markup type with a deferred producer of an arbitrary value.
 */
package p.haeg.adnetwork

data class DataEnricherParams(
    val type: MarkupType,
    val function: () -> Any?,
)
