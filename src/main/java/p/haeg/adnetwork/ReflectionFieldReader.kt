/*
 * Finds the activity that is resumed now by reading the framework's private ActivityThread records
 * through reflection, rather than from lifecycle callbacks.
 */
package p.haeg.adnetwork

import android.annotation.SuppressLint
import android.app.Activity

/** Reads the framework's own records by reflection: which activity is resumed now. */
object ReflectionFieldReader {
    /** The resumed activity from ActivityThread's activity records, or null. */
    val resumedActivity: Activity?
        @SuppressLint("PrivateApi", "DiscouragedPrivateApi")
        get() = try {
            val threadClass = Class.forName("android.app.ActivityThread")
            val thread = threadClass.getMethod("currentActivityThread").invoke(null)
            val records = threadClass.getDeclaredField("mActivities").apply { isAccessible = true }.get(thread) as? Map<*, *>
            // The result is the first record whose paused flag is false and that holds an
            // Activity; when no record qualifies, the result is null.
            records?.values?.firstNotNullOfOrNull { record ->
                record ?: return@firstNotNullOfOrNull null
                val paused = record.javaClass.getDeclaredField("paused").apply { isAccessible = true }.getBoolean(record)
                if (paused) null else record.javaClass.getDeclaredField("activity").apply { isAccessible = true }.get(record) as? Activity
            }
        } catch (e: Exception) {
            // Any reflection failure, such as a missing class, method or field, is logged, and the
            // getter returns null.
            ErrorLogger.log(e)
            null
        }
}
