package p.haeg.adnetwork

import java.lang.reflect.Field

/**
 * Reads a named field of an ad object by reflection. The depth is how many superclasses above the
 * object's own class are searched for the field; without a depth the whole hierarchy is. A missing
 * field, a value of another type or a refused access all give null.
 */
object FieldAccessor {

    @JvmStatic
    fun findDeclaredField(clazz: Class<*>?, name: String, depth: Int = Int.MAX_VALUE): Field? {
        var current = clazz
        var level = 0
        while (current != null && current != Any::class.java && level <= depth) {
            current.declaredFields.firstOrNull { it.name == name }?.let { return it.apply { isAccessible = true } }
            current = current.superclass
            level++
        }
        return null
    }

    /** The first field of the class or its superclasses whose type has the given simple name. */
    @JvmStatic
    fun findFieldByName(clazz: Class<*>?, typeName: String): Field? {
        var current = clazz
        while (current != null && current != Any::class.java) {
            current.declaredFields.firstOrNull { it.type.simpleName == typeName }?.let { return it.apply { isAccessible = true } }
            current = current.superclass
        }
        return null
    }

    @JvmStatic
    fun getFieldValue(obj: Any?, field: Field?): Any? = try {
        if (obj == null || field == null) null else field.apply { isAccessible = true }.get(obj)
    } catch (e: Exception) {
        null
    }

    @JvmStatic
    fun <T> getFieldValue(obj: Any?, name: String, depth: Int, type: Class<T>): T? =
        getFieldValue(obj, findDeclaredField(obj?.javaClass, name, depth))?.takeIf { type.isInstance(it) }?.let { type.cast(it) }

    @JvmStatic
    fun <T> getFieldValue(obj: Any?, name: String, type: Class<T>): T? = getFieldValue(obj, name, Int.MAX_VALUE, type)

    @JvmStatic
    fun <T> getFieldAtDepth(obj: Any?, name: String, depth: Int, type: Class<T>): T? = getFieldValue(obj, name, depth, type)

    @JvmStatic
    fun <T> getField(obj: Any?, name: String, type: Class<T>): T? = getFieldValue(obj, name, type)

    @JvmStatic
    fun <T> readField(obj: Any?, name: String, depth: Int, type: Class<T>): T? = getFieldValue(obj, name, depth, type)

    @JvmStatic
    fun <T> readField(obj: Any?, name: String, type: Class<T>): T? = getFieldValue(obj, name, type)

    @JvmStatic
    fun readField(obj: Any?, name: String): Any? = getFieldValue(obj, findDeclaredField(obj?.javaClass, name))

    /** The result of the static no-argument method [methodName] of class [pkg].[className], or null. */
    @JvmStatic
    fun getValue(pkg: String, className: String, methodName: String): Any? = try {
        Class.forName("$pkg.$className").getDeclaredMethod(methodName).apply { isAccessible = true }.invoke(null)
    } catch (e: Exception) {
        null
    }
}
