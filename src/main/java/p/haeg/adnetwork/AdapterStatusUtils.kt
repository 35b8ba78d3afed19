/*
 * Maps SDK and adapter-status values to display text and colors. A network gets a label, and each
 * status gets a string and a color read from the SDK's resources through the given Context.
 */
package p.haeg.adnetwork

import android.content.Context
import androidx.core.content.ContextCompat
import com.mibefen.sdk.R as SdkResources
import com.mibefen.sdk.configuration.model.AdapterStatus
import com.mibefen.sdk.engine.AdSdk

/**
 * Four SDKs get a fixed label that names both the current and the former brand, and every other
 * value uses its displayName in upper case.
 */
internal fun AdSdk.getNetworkDisplayName(): String {
    return when (this) {
        AdSdk.VUNGLE -> "LiftoffMonetize(Vungle)"
        AdSdk.FYBER -> "DTExchange (Fyber)"
        AdSdk.FACEBOOK -> "Meta (Facebook)"
        AdSdk.MYTARGET -> "VK Ad (MyTarget)"
        else -> this.displayName.uppercase()
    }
}

internal fun AdapterStatus.getStatusMessage(context: Context): String {
    return when (this) {
        AdapterStatus.COMPLETE -> context.getString(SdkResources.string.ah_complete)
        AdapterStatus.VERSION_MISMATCH -> context.getString(SdkResources.string.ah_version_mismatch)
    }
}

internal fun AdapterStatus.getStatusColor(context: Context): Int {
    return when (this) {
        AdapterStatus.COMPLETE -> ContextCompat.getColor(context, SdkResources.color.ah_success_green)
        AdapterStatus.VERSION_MISMATCH -> ContextCompat.getColor(context, SdkResources.color.ah_error_red)
    }
}
