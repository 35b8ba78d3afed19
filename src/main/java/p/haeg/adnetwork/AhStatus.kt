/*
 * Models a status as a sealed set of three fixed states, each backed by a string resource, plus a
 * free-text Other case that wraps any string as a dynamic UiText.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.R

sealed class AhStatus(val state: UiText) {

    object Enabled : AhStatus(UiText.StringResource(R.string.ah_enabled))
    object Disabled : AhStatus(UiText.StringResource(R.string.ah_disabled))
    object Integrated : AhStatus(UiText.StringResource(R.string.ah_integrated))
    data class Other(val other: String) : AhStatus(UiText.DynamicString(other))

    companion object {
        /**
         * Maps true to Enabled and false to Disabled; this extension never yields Integrated or
         * Other.
         */
        fun Boolean.fromFlag(): AhStatus {
            return if (this) Enabled else Disabled
        }
    }

}
