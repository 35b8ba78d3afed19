/*
 * Wraps reflective lookups and calls so that common failures come back as null instead of
 * exceptions; the String overload loads the class by name and then delegates to the Class
 * overload.
 */
package co.galvodex.utils

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

object ReflectionUtil {

    // Get method
    fun getMethodQuietly(clazz: Class<*>, methodName: String, vararg parameterTypes: Class<*>): Method? {
        var ret: Method? = null
        try {
            // getMethod finds public methods only, inherited ones included; a missing method
            // yields null.
            ret = clazz.getMethod(methodName, *parameterTypes)
        } catch (ignored: NoSuchMethodException) {
        }

        return ret
    }

    // Invoke method
    fun invokeMethodQuietly(receiver: Any?, method: Method, vararg args: Any): Any? {
        try {
            // Access failures and exceptions thrown inside the called method return null,
            // indistinguishable from a method that returned null; other exceptions, such as
            // IllegalArgumentException, still propagate.
            return method.invoke(receiver, *args)
        } catch (ignored: IllegalAccessException) {
        } catch (ignored: InvocationTargetException) {
        }

        return null
    }

    // Get method
    fun getMethodQuietly(className: String?, methodName: String,
                         vararg parameterTypes: Class<*>): Method? {
        var ret: Method? = null
        try {
            // A class that cannot be loaded by name yields null.
            ret = getMethodQuietly(Class.forName(className), methodName, *parameterTypes)
        } catch (ignored: ClassNotFoundException) {
        }

        return ret
    }
}
