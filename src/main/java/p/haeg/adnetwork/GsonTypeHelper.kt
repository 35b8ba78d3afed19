/*
 * Builds Gson parameterized types, either through Gson's internal type factory or through
 * TypeToken.getParameterized. The choice depends on the Gson version string, which is read
 * reflectively once and cached. Both builders call isLegacyGson.
 */
package p.haeg.adnetwork

import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import com.google.gson.internal.`$Gson$Types` as TypeFactory
import com.google.gson.internal.GsonBuildConfig as VersionInfo

object GsonTypeHelper {

    private var sdkVersion: String? = null

    fun isLegacyGson(): Boolean {
        if (sdkVersion == null) {
            sdkVersion = AdMarkupExtractor.getStaticFieldValue(VersionInfo::class.java, "VERSION")
        }
        // A missing version becomes an empty string, which compares below "2.10.1" and selects the
        // legacy path; the comparison is a plain string comparison.
        return (sdkVersion ?: "").compareTo("2.10.1") <= 0
    }

    @JvmStatic
    fun <T, I> getParameterizedType(classDataStructure: Class<T>, valueClass: Class<I>): Type? {
        return if (isLegacyGson()) {
            TypeFactory.newParameterizedTypeWithOwner(null, classDataStructure, valueClass)
        } else {
            TypeToken.getParameterized(classDataStructure, valueClass).type
        }
    }

    @JvmStatic
    fun <T, K, V> getParameterizedMapType(
        classDataStructure: Class<T>,
        keyClass: Class<K>,
        valueClass: Class<V>
    ): Type? {
        return if (isLegacyGson()) {
            TypeFactory.newParameterizedTypeWithOwner(null, classDataStructure, keyClass, valueClass)
        } else {
            TypeToken.getParameterized(classDataStructure, keyClass, valueClass).type
        }
    }
}
