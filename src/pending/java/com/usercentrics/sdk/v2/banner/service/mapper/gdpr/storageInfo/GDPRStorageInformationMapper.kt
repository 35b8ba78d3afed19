/*
 * Builds the storage-information section of a service's detail view from a
 * GDPRStorageInformationHolder. map assembles a bulleted description text: an optional short
 * description first, then cookie storage, max age and refresh lines only when those holder values
 * are non-null, and a non-cookie storage line that always appears. It then attaches a button whose
 * url and mapped device storage come from the holder. When there are neither disclosures nor a
 * non-blank disclosure URL, no button is attached. All label text is taken from
 * holder.cookieInformationLabels.
 */
package com.usercentrics.sdk.v2.banner.service.mapper.gdpr.storageInfo

import com.usercentrics.sdk.forceHttps
import com.usercentrics.sdk.models.settings.PredefinedUIDeviceStorageContent
import com.usercentrics.sdk.models.settings.PredefinedUIServiceContentSection
import com.usercentrics.sdk.models.settings.PredefinedUIStorageInformationButtonInfo
import com.usercentrics.sdk.models.settings.PredefinedUIStorageInformationServiceContent
import com.usercentrics.sdk.v2.banner.service.mapper.tcf.storageinfo.DeviceStorageMapper
import com.usercentrics.sdk.v2.settings.data.ConsentDisclosureObject

internal class GDPRStorageInformationMapper(private val holder: GDPRStorageInformationHolder, private val showShortDescription: Boolean) {

    private fun appendCookiesInformation(content: StringBuilder) {
        // cookieMaxAgeSeconds, cookieRefresh -> append cookie information
        holder.cookieMaxAgeSeconds?.let {
            // The labels object turns the raw seconds value into display text; no formatting is
            // done here.
            val label = holder.cookieInformationLabels.cookieMaxAgeLabel(it)
            content.append("• ${holder.cookieInformationLabels.maximumAge}: $label")
            content.append("\n")
        }

        holder.cookieRefresh?.let {
            val label = if (it) holder.cookieInformationLabels.yes else holder.cookieInformationLabels.no
            content.append("• ${holder.cookieInformationLabels.cookieRefresh}: $label")
            content.append("\n")
        }
    }

    /**
     * Null storage maps to null, so the button then carries no device storage list.
     */
    private fun mapDeviceStorageContent(deviceStorage: ConsentDisclosureObject?): List<PredefinedUIDeviceStorageContent>? {
        if (deviceStorage == null) {
            return null
        }
        return DeviceStorageMapper(deviceStorage, holder.cookieInformationLabels, listOf()).map()
    }

    private fun storageInformationButtonInfo(): PredefinedUIStorageInformationButtonInfo? {
        val deviceStorage = holder.deviceStorage
        val deviceStorageDisclosureUrl: String? = holder.deviceStorageDisclosureUrl?.forceHttps()

        // The button is dropped only when disclosures are absent or empty and the https URL is
        // null or blank; for example, empty disclosures with a URL still give a button with url
        // set.
        if (deviceStorage?.disclosures?.isEmpty() != false && (deviceStorageDisclosureUrl == null || deviceStorageDisclosureUrl.isBlank())) {
            return null
        }

        return PredefinedUIStorageInformationButtonInfo(
            title = holder.cookieInformationLabels.titleDetailed,
            url = deviceStorageDisclosureUrl,
            deviceStorage = mapDeviceStorageContent(deviceStorage)
        )
    }

    fun map(): PredefinedUIServiceContentSection {
        val content = StringBuilder()
        if (showShortDescription) {
            content.append(holder.cookieInformationLabels.storageInformationDescription)
            content.append("\n\n")
        }

        holder.usesCookies?.let {
            val label = if (it) holder.cookieInformationLabels.yes else holder.cookieInformationLabels.no
            content.append("• ${holder.cookieInformationLabels.cookieStorage}: $label\n")
        }

        appendCookiesInformation(content)

        // A null usesNonCookieAccess is shown as no, unlike a null usesCookies, which skips its
        // line entirely.
        val nonCookieAccessInformation = if (holder.usesNonCookieAccess == true) holder.cookieInformationLabels.yes else holder.cookieInformationLabels.no
        // No trailing newline is added, since this is always the last line of the text.
        content.append("• ${holder.cookieInformationLabels.nonCookieStorage}: $nonCookieAccessInformation")

        return PredefinedUIServiceContentSection(
            title = holder.cookieInformationLabels.title,
            text = PredefinedUIStorageInformationServiceContent(
                description = content.toString(),
                button = storageInformationButtonInfo(),
                null
            )
        )
    }
}
