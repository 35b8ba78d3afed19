/*
 * Writes text to a named file, making its directory first, and reads a file back whole; only
 * writing catches failures.
 */
package p.haeg.adnetwork

import java.io.File

/** Reads and writes the SDK's cached config files. */
object FileStorage {
    @JvmStatic
    fun write(dirPath: String?, data: String?, fileName: String): Boolean = try {
        // A null directory returns false and writes nothing.
        val dir = File(dirPath ?: return false)
        dir.mkdirs()
        File(dir, fileName).writeText(data ?: "")
        true
    } catch (e: Exception) {
        ErrorLogger.log(e)
        false
    }

    @JvmStatic
    fun read(dirPath: String?, fileName: String): String = File(dirPath, fileName).readText()
}
