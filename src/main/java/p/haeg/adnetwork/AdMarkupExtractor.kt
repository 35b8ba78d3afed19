package p.haeg.adnetwork

/** Finds ad markup in an ad object: the first string, within the depth, that contains the key. */
object AdMarkupExtractor {
    @JvmStatic
    fun clear() = ReflectionHelper.clear()

    @JvmStatic
    fun extract(reflectionId: ReflectionId, from: Any?, key: String?, depth: Int): ReflectionResult<String>? {
        if (from == null || key.isNullOrEmpty()) return null
        // The first matching string wins. An empty key is refused because every string contains
        // it.
        val found = ReflectionHelper.search(from, depth) { it is String && it.contains(key) } ?: return null
        return ReflectionResult(found.first as String, key)
    }

    /** A static String field of the class, or null. */
    @JvmStatic
    fun getStaticFieldValue(clazz: Class<*>, fieldName: String): String? = try {
        // A missing field, an instance field (get with null then fails) or a non-String value all
        // give null.
        clazz.getDeclaredField(fieldName).apply { isAccessible = true }.get(null) as? String
    } catch (e: Exception) {
        null
    }

    @JvmStatic
    fun getFieldValue(clazz: Class<*>, fieldName: String): String? = getStaticFieldValue(clazz, fieldName)

    /**
     * As extract, for a string at least [minLength] long (the config's "ml"); with [whole] the
     * string must be the key itself.
     */
    @JvmStatic
    fun extractMarkup(reflectionId: ReflectionId, from: Any?, key: String?, whole: Boolean, minLength: Int, depth: Int): ReflectionResult<String>? {
        if (from == null || key.isNullOrEmpty()) return null
        val found = ReflectionHelper.search(from, depth) {
            // With whole set the string must equal the key. A minLength of zero or less checks no
            // length.
            it is String && it.length >= minLength && (if (whole) it == key else it.contains(key))
        } ?: return null
        return ReflectionResult(found.first as String, key)
    }
}
