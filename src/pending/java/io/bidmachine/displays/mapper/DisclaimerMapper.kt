/*
 * Converts a native ad asset's disclaimer into DisclaimerData, keeping its text and passing its
 * percent through clampPercent with 100f. The result is null when the asset has no disclaimer or
 * reading it throws.
 */
package io.bidmachine.displays.mapper

import com.explorestack.protobuf.adcom.Ad
import io.bidmachine.internal.DisclaimerData
import io.bidmachine.util.clampPercent

class DisclaimerMapper {

    fun toDisclaimer(asset: Ad.Display.Native.Asset): DisclaimerData? {
        return kotlin.runCatching {
            if (asset.hasDisclaimer()) {
                val disclaimer = asset.disclaimer
                DisclaimerData(
                    text = disclaimer.text,
                    percent = disclaimer.percent.clampPercent(100f)
                )
            } else null
        }.getOrElse { null }
    }

}
