package p.haeg.adnetwork

/** A value found by reflection, with the key it was found by. */
class ReflectionResult<T>(val value: T?, val key: String?) {
    fun getResult(): T? = value

    /** Looks the same key up again in another object, to the given depth. */
    fun invoke(from: Any?, depth: Int): String? =
        key?.let { AdMarkupExtractor.extract(ReflectionId.UNCACHEABLE, from, it, depth)?.value }
}
