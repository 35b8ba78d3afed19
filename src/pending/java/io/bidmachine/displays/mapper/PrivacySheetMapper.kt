/*
 * Builds PrivacySheetData from a native asset by parsing the asset's data value into a RenderModel
 * and converting its label through LabelDataMapper. The result is null if parsing returns null,
 * the label maps to null, or either step throws.
 */
package io.bidmachine.displays.mapper

import com.explorestack.protobuf.adcom.Ad
import io.bidmachine.PrivacySheetData
import io.bidmachine.rendering.model.RenderModel
import io.bidmachine.rendering.utils.ModelParser

class PrivacySheetMapper(private val labelDataMapper: LabelDataMapper) {

    /**
     * Parsing happens first, and the label mapper runs only when a RenderModel was produced.
     */
    fun toPrivacySheet(asset: Ad.Display.Native.Asset): PrivacySheetData? {
        return kotlin.runCatching {
            (ModelParser.parse(asset.data.value))?.let { renderModel: RenderModel ->
                labelDataMapper.toLabelData(asset.label)?.let { labelData ->
                    PrivacySheetData(
                        labelData = labelData,
                        renderModel = renderModel
                    )
                }
            }
        }.getOrElse { null }
    }

}
