/*
 * Builds and maintains a US state section on the shared `gppInstance` from the user's location,
 * the CCPA/MSPA settings and the GPC signal. `initialize` clears everything for users outside the
 * US and does nothing when signaling is disabled. It passes any stored section to
 * `migrateIfNeeded`; otherwise it creates a fresh section, applies the MSPA configuration, then
 * GPC, then saves. `handleOptOut` later rewrites the opt-out fields of every stored section from a
 * user choice and saves once. The helpers switch on section id 7 or 13 and leave any other id
 * unchanged.
 */
package com.usercentrics.sdk.services.gpp

import com.usercentrics.gpp.core.sections.UsStateSection
import com.usercentrics.sdk.errors.UsercentricsException
import com.usercentrics.sdk.log.UsercentricsLogger
import com.usercentrics.sdk.v2.location.data.UsercentricsLocation
import com.usercentrics.sdk.v2.location.service.ILocationService
import com.usercentrics.sdk.v2.settings.data.CCPASettings
import com.usercentrics.sdk.v2.settings.data.MspaMode

class GppInitializer(
    private val gppInstance: Gpp,
    private val locationService: ILocationService,
    private val logger: UsercentricsLogger
) {

    /**
     * Only `createSectionForLocation` is declared to throw. The location check runs first, so
     * users outside the US never reach it.
     */
    @Throws(UsercentricsException::class)
    fun initialize(ccpaSettings: CCPASettings?, gppEnabled: Boolean, gpcActive: Boolean = false) {
        val location = locationService.getLocation()

        if (!location.isInUS) {
            logger.debug("GPP: User outside US (${location.countryCode}), no GPP sections")
            gppInstance.clear()
            return
        }

        // When signaling is disabled, the method returns without writing or saving anything, so
        // existing stored sections stay as they are.
        if (!gppEnabled) {
            logger.debug("GPP: Signaling disabled, using CCPA fallback")
            return
        }

        // Any stored section goes through migration, so a new section is built only when none is
        // applicable.
        val storedSections = gppInstance.getApplicableSections()
        if (storedSections.isNotEmpty()) {
            logger.debug("GPP: Restored from storage with sections $storedSections")
            migrateIfNeeded(location, storedSections, ccpaSettings, gpcActive)
            return
        }

        // The order matters: `applyGpc` reads the `SaleOptOut` that `applyMspaConfiguration`
        // wrote. Swapping them would let `setOptOutFields` overwrite the GPC opt-out.
        val section = createSectionForLocation(location)
        applyMspaConfiguration(section, ccpaSettings)
        applyGpc(section, gpcActive)
        gppInstance.save()

        logger.debug("GPP: Initialized ${section.sectionName} (section ${section.sectionId}) for ${location.regionCode}")
    }

    fun handleOptOut(isOptedOut: Boolean) {
        // With no model, the method returns without saving.
        val model = gppInstance.getGppModel() ?: return

        for (sectionId in model.getSectionIds()) {
            val section = model.getSection(sectionId) as? UsStateSection ?: continue

            // A section in service provider mode (value 1) keeps its opt-out fields whatever the
            // user chose.
            val mspaServiceProviderMode = section.getFieldValue("MspaServiceProviderMode") as? Int
            if (mspaServiceProviderMode == 1) {
                logger.debug("GPP: Service provider mode active, opt-out not applicable for ${section.sectionName}")
                continue
            }

            // Opted out is encoded as 1 and not opted out as 2, the same 2 that `setOptOutFields`
            // writes for uncovered transactions.
            val value: Int = if (isOptedOut) 1 else 2

            // 7 = US-NAT, 13 = US-FL
            when (sectionId) {
                // Section ids other than 7 and 13 get no opt-out writes but still reach the GPC
                // step below.
                7 -> {
                    section.setFieldValue("SaleOptOut", value)
                    section.setFieldValue("SharingOptOut", value)
                    section.setFieldValue("TargetedAdvertisingOptOut", value)
                }
                13 -> {
                    section.setFieldValue("SaleOptOut", value)
                    section.setFieldValue("TargetedAdvertisingOptOut", value)
                }
            }

            // GPC precedence: only if not opting out explicitly
            if (!isOptedOut) {
                // For example, opting back in writes `SaleOptOut` 2, and an active GPC flag turns
                // it straight back to 1.
                applyGpcPrecedence(section)
            }
        }

        // A single save covers all sections changed in the loop.
        gppInstance.save()
    }

    // ── Helpers ──

    @Throws(UsercentricsException::class)
    private fun createSectionForLocation(location: UsercentricsLocation): UsStateSection {
        // Florida is checked first. Every other US location gets the section-7 kind.
        return when {
            location.isInFlorida -> gppInstance.createUsFlSection()
            else -> gppInstance.createUsNatSection()
        }
    }

    private fun applyMspaConfiguration(section: UsStateSection, ccpaSettings: CCPASettings?) {
        // `applyDefaultOptOutBannerValues` also writes the fixed fields and version, so this early
        // return skips nothing the other paths get.
        if (ccpaSettings == null) {
            // No CCPA settings: fall back to the default opt-out banner values
            applyDefaultOptOutBannerValues(section)
            return
        }

        // An uncovered transaction gets the same flag, opt-out and notice values as the default
        // banner.
        if (!ccpaSettings.mspaCoveredTransaction) {
            // Not an MSPA covered transaction
            section.setFieldValue("MspaCoveredTransaction", 2)
            section.setFieldValue("MspaServiceProviderMode", 0)
            section.setFieldValue("MspaOptOutOptionMode", 0)
            setOptOutFields(section, 2)
            setNoticeFields(section, 1)
        } else {
            section.setFieldValue("MspaCoveredTransaction", 1)

            when (ccpaSettings.mspaMode) {
                // Service provider mode zeroes both the opt-out and notice fields. `handleOptOut`
                // and migration then leave those opt-outs alone.
                MspaMode.SERVICE_PROVIDER -> {
                    section.setFieldValue("MspaServiceProviderMode", 1)
                    section.setFieldValue("MspaOptOutOptionMode", 2)
                    setOptOutFields(section, 0)
                    setNoticeFields(section, 0)
                }
                MspaMode.OPT_OUT_OPTION -> {
                    section.setFieldValue("MspaServiceProviderMode", 2)
                    section.setFieldValue("MspaOptOutOptionMode", 1)
                    setOptOutFields(section, 2)
                    setNoticeFields(section, 1)
                }
                // A missing mode is handled exactly like `NOT_APPLICABLE`.
                MspaMode.NOT_APPLICABLE, null -> {
                    section.setFieldValue("MspaServiceProviderMode", 0)
                    section.setFieldValue("MspaOptOutOptionMode", 0)
                    applyDefaultOptOutBannerValues(section)
                }
            }
        }

        // The fixed fields and version are written last, so every covered branch ends with them.
        applyFixedFields(section)
        applyVersion(section)
    }

    // Updates only the MSPA flags, leaving the user's choices untouched
    private fun applyMspaFlags(section: UsStateSection, ccpaSettings: CCPASettings?) {
        // Null settings and uncovered transactions get the same three flag values. The opt-out and
        // notice fields are not written here, unlike in `applyMspaConfiguration`.
        if (ccpaSettings == null || !ccpaSettings.mspaCoveredTransaction) {
            section.setFieldValue("MspaCoveredTransaction", 2)
            section.setFieldValue("MspaServiceProviderMode", 0)
            section.setFieldValue("MspaOptOutOptionMode", 0)
            return
        }

        section.setFieldValue("MspaCoveredTransaction", 1)

        when (ccpaSettings.mspaMode) {
            MspaMode.SERVICE_PROVIDER -> {
                section.setFieldValue("MspaServiceProviderMode", 1)
                section.setFieldValue("MspaOptOutOptionMode", 2)
            }
            MspaMode.OPT_OUT_OPTION -> {
                section.setFieldValue("MspaServiceProviderMode", 2)
                section.setFieldValue("MspaOptOutOptionMode", 1)
            }
            MspaMode.NOT_APPLICABLE, null -> {
                section.setFieldValue("MspaServiceProviderMode", 0)
                section.setFieldValue("MspaOptOutOptionMode", 0)
            }
        }
    }

    /**
     * This writes the same values as the uncovered-transaction branch of `applyMspaConfiguration`,
     * plus the fixed fields and version.
     */
    private fun applyDefaultOptOutBannerValues(section: UsStateSection) {
        section.setFieldValue("MspaCoveredTransaction", 2)
        section.setFieldValue("MspaServiceProviderMode", 0)
        section.setFieldValue("MspaOptOutOptionMode", 0)
        setOptOutFields(section, 2)
        setNoticeFields(section, 1)
        applyFixedFields(section)
        applyVersion(section)
    }

    /**
     * Section 13 has no `SharingOptOut` among these writes, so only section 7 gets three opt-out
     * fields.
     */
    private fun setOptOutFields(section: UsStateSection, value: Int) {
        when (section.getSectionId()) {
            7 -> {
                section.setFieldValue("SaleOptOut", value)
                section.setFieldValue("SharingOptOut", value)
                section.setFieldValue("TargetedAdvertisingOptOut", value)
            }
            13 -> {
                section.setFieldValue("SaleOptOut", value)
                section.setFieldValue("TargetedAdvertisingOptOut", value)
            }
        }
    }

    private fun setNoticeFields(section: UsStateSection, value: Int) {
        when (section.getSectionId()) {
            7 -> {
                section.setFieldValue("SharingNotice", value)
                section.setFieldValue("SaleOptOutNotice", value)
                section.setFieldValue("SharingOptOutNotice", value)
                section.setFieldValue("TargetedAdvertisingOptOutNotice", value)
                // The two sensitive-data notices on section 7 are always 0, whatever `value` is
                // passed.
                section.setFieldValue("SensitiveDataProcessingOptOutNotice", 0)
                section.setFieldValue("SensitiveDataLimitUseNotice", 0)
            }
            13 -> {
                section.setFieldValue("ProcessingNotice", value)
                section.setFieldValue("SaleOptOutNotice", value)
                section.setFieldValue("TargetedAdvertisingOptOutNotice", value)
            }
        }
    }

    private fun applyFixedFields(section: UsStateSection) {
        when (section.getSectionId()) {
            7 -> {
                // The list lengths follow the section: section 7 gets 16 zeros of sensitive
                // processing and section 13 gets 8. Both get 3 child consents.
                section.setFieldValue("SensitiveDataProcessing", List(16) { 0 })
                section.setFieldValue("KnownChildSensitiveDataConsents", List(3) { 0 })
                section.setFieldValue("PersonalDataConsents", 0)
            }
            13 -> {
                section.setFieldValue("SensitiveDataProcessing", List(8) { 0 })
                section.setFieldValue("KnownChildSensitiveDataConsents", List(3) { 0 })
                section.setFieldValue("AdditionalDataProcessingConsent", 0)
            }
        }
    }

    private fun applyVersion(section: UsStateSection) {
        when (section.getSectionId()) {
            // The version is fixed per section id: 2 for section 7 and 1 for section 13.
            7 -> section.setFieldValue("Version", 2)
            13 -> section.setFieldValue("Version", 1)
        }
    }

    private fun applyGpc(section: UsStateSection, gpcActive: Boolean) {
        // The GPC flag is written on every call, true or false. Precedence runs only when it is
        // active.
        section.setGpc(gpcActive, true)
        if (gpcActive) {
            applyGpcPrecedence(section)
        }
    }

    private fun applyGpcPrecedence(section: UsStateSection) {
        // Precedence reads the flag stored on the section rather than a parameter, so in
        // `handleOptOut` it depends on whatever GPC state the section already holds.
        val isGpcActive = section.getGpc()
        if (isGpcActive) {
            val saleOptOut = section.getFieldValue("SaleOptOut") as? Int
            // Only 2 becomes 1. A 0 from service provider mode, an existing 1 or a missing value
            // is left unchanged.
            if (saleOptOut == 2) {
                section.setFieldValue("SaleOptOut", 1)
            }
        }
    }

    @Throws(UsercentricsException::class)
    internal fun migrateIfNeeded(
        currentLocation: UsercentricsLocation,
        storedSectionIds: List<Int>,
        ccpaSettings: CCPASettings?,
        gpcActive: Boolean
    ) {
        // Both ids can be stored together. In that case section 13 is the one read or rebuilt
        // below.
        val hasUsNat = storedSectionIds.contains(7)
        val hasUsFl = storedSectionIds.contains(13)

        // This repeats the US check because, being internal, the method can be called without
        // `initialize`'s guard.
        if (!currentLocation.isInUS) {
            gppInstance.clear()
            return
        }

        // For example, stored [13] with a non-Florida location migrates to 7. Stored [7] in
        // Florida migrates to 13. Stored [13] in Florida does not migrate.
        val needsMigration =
            (hasUsFl && !currentLocation.isInFlorida) ||
                (hasUsNat && !hasUsFl && currentLocation.isInFlorida)

        // Stored section no longer matches the location: rebuild it, carrying over the opt-out choices
        if (needsMigration) {
            val oldSectionId = if (hasUsFl) 13 else 7

            // If the old model or section is missing, the method returns with nothing cleared or
            // saved.
            val oldModel = gppInstance.getGppModel() ?: return
            val oldSection = oldModel.getSection(oldSectionId) as? UsStateSection ?: return
            // Missing opt-out values carry over as 0. They are read here because `clear()` runs
            // before the new section is made.
            val oldSaleOptOut = (oldSection.getFieldValue("SaleOptOut") as? Int) ?: 0
            val oldTargetedOptOut = (oldSection.getFieldValue("TargetedAdvertisingOptOut") as? Int) ?: 0
            val oldGpc = oldSection.getGpc()

            gppInstance.clear()
            val newSection = createSectionForLocation(currentLocation)
            applyMspaConfiguration(newSection, ccpaSettings)

            // In service provider mode, the new section keeps the zeroed opt-outs from
            // `applyMspaConfiguration` instead of the old choices.
            if (newSection.getFieldValue("MspaServiceProviderMode") != 1) {
                newSection.setFieldValue("SaleOptOut", oldSaleOptOut)
                newSection.setFieldValue("TargetedAdvertisingOptOut", oldTargetedOptOut)
                // Section 13 is never given `SharingOptOut` by these helpers, so moving from 13 to
                // 7 fills it from the old `SaleOptOut`.
                if (newSection.getSectionId() == 7 && hasUsFl) {
                    newSection.setFieldValue("SharingOptOut", oldSaleOptOut)
                }
            }
            // GPC runs after the copy so precedence sees the carried-over `SaleOptOut`. For
            // example, old GPC true and current false still yields true.
            applyGpc(newSection, oldGpc || gpcActive)
            gppInstance.save()
            logger.debug("GPP: Migrated from section $oldSectionId to ${newSection.getSectionId()}")
        } else {
            // Without migration, the section is updated in place: the flags and GPC change, but
            // the stored opt-outs do not. If the section is missing, nothing is saved.
            val sectionId = if (hasUsFl) 13 else 7
            val section = gppInstance.getGppModel()?.getSection(sectionId) as? UsStateSection
            if (section != null) {
                applyMspaFlags(section, ccpaSettings)
                applyGpc(section, gpcActive)
                gppInstance.save()
            }
        }
    }
}
