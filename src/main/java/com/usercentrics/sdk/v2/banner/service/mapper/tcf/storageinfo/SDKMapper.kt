/*
 * Converts each ConsentDisclosureSDK into a PredefinedUISDKContent carrying its name and use,
 * keeping list order.
 */
package com.usercentrics.sdk.v2.banner.service.mapper.tcf.storageinfo

import com.usercentrics.sdk.models.settings.PredefinedUISDKContent
import com.usercentrics.sdk.v2.settings.data.ConsentDisclosureSDK

internal class SDKMapper(private val sdks: List<ConsentDisclosureSDK>) {

    fun map(): List<PredefinedUISDKContent> {
        // An empty sdks list gives an empty result.
        return sdks.map { value -> PredefinedUISDKContent(value.name, value.use) }
    }
}
