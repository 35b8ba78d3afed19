/*
 * Holds text either as a literal string or an Android string resource id and resolves it only when
 * a Context is given. A resource always counts as non-empty, since its content is never read here.
 */
package p.haeg.adnetwork

import android.content.Context
import androidx.annotation.StringRes

sealed class UiText {
    data class DynamicString(val value: String) : UiText()
    data class StringResource(@StringRes val stringRes: Int) : UiText()

    fun resolve(context: Context): String {
        return when (this) {
            is DynamicString -> value
            is StringResource -> context.getString(stringRes)
        }
    }

    fun isNotEmpty(): Boolean {
        return when (this) {
            is DynamicString -> value.isNotEmpty()
            is StringResource -> true
        }
    }
}
