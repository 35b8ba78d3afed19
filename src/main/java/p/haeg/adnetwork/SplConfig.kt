package p.haeg.adnetwork

import org.json.JSONArray
import java.util.regex.Pattern

/**
 * The "spl" patterns of the SDK config, joined into one pattern that finds their matches in ad
 * markup. With no entries the pattern is null.
 */
class SplConfig {

    var pattern: Pattern? = null
        private set

    fun load(spl: JSONArray?) {
        // Missing and empty entries are dropped.
        val entries = (0 until (spl?.length() ?: 0)).mapNotNull { spl?.optString(it)?.takeIf { s -> s.isNotEmpty() } }
        pattern = try {
            // Entries become alternatives of one pattern. One invalid entry is logged and leaves
            // the whole pattern null.
            if (entries.isEmpty()) null else Pattern.compile(entries.joinToString("|"))
        } catch (e: Exception) {
            ErrorLogger.log(e)
            null
        }
    }
}
