package p.haeg.adnetwork

/**
 * The reflection ids one native ad is searched by: its JSON, its main object and its custom-format
 * object; the ones a network does not have stay UNCACHEABLE.
 */
data class ReflectionIds(
    val jsonObjectId: ReflectionId,
    val mainObjectId: ReflectionId = ReflectionId.UNCACHEABLE,
    val customObjectId: ReflectionId = ReflectionId.UNCACHEABLE
)
