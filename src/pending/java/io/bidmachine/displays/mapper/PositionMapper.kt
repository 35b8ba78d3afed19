/*
 * Maps the four corner values of NativeAssetPosition to the matching PositionData objects. Any
 * other enum value gives null.
 */
package io.bidmachine.displays.mapper

import com.explorestack.protobuf.adcom.NativeAssetPosition
import io.bidmachine.PositionData

internal class PositionMapper {

    fun toPosition(position: NativeAssetPosition): PositionData? {
        return kotlin.runCatching {
            // Through runCatching, an exception here also yields null, so callers only ever need
            // to handle a null result.
            when (position) {
                NativeAssetPosition.ASSET_POSITION_TOP_LEFT -> PositionData.TopLeft
                NativeAssetPosition.ASSET_POSITION_TOP_RIGHT -> PositionData.TopRight
                NativeAssetPosition.ASSET_POSITION_BOTTOM_LEFT -> PositionData.BottomLeft
                NativeAssetPosition.ASSET_POSITION_BOTTOM_RIGHT -> PositionData.BottomRight
                else -> null
            }
        }.getOrElse { null }
    }

}
