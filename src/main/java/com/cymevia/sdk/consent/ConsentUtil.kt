package com.cymevia.sdk.consent

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.preference.PreferenceManager
import com.cymevia.general.utils.KPLogger
import com.cymevia.sdk.consent.iabtcf.decoder.TCStringDecoder
import com.cymevia.sdk.utils.PreferenceUtils

object ConsentUtil {

    private const val KP_GDPR_APPLIES = "kpGdprApplies"

    // This constant is supplied from a standard IABTCF framework.
    const val IABTCF_gdprApplies = "IABTCF_gdprApplies"
    val TAG = ConsentUtil::class.java.simpleName

    /**
     * Check if GDPR consent is valid for a specific vendorId.
     * @param vendorId the id assigned to each unique vendor.
     * @return True if consent is valid for a vendor and False if consent is not valid
     */
    private fun hasGdprConsentForVendor(consent: String?, vendorId: Int): Boolean {
        var allowed = false
        if (consent == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return allowed

        try {
            val decodedString =  TCStringDecoder.decode(consent)
            KPLogger.d(TAG, "TCString version:: ${decodedString.version}")
            // Needs consent for this vendor plus either purpose 1 consent or the
            // purpose-one-treatment flag.
            if (decodedString.vendorConsent.contains(vendorId) &&
                    (decodedString.purposesConsent.contains(1) || decodedString.purposeOneTreatment)) {
                allowed = true
            }

        } catch (e: Throwable) {
            KPLogger.e(TAG, e.message ?: "Failed to parse consent string")
        }
        return allowed
    }

    /**
     * Stored override for GDPR applicability; 0 when never set, and only 1 forces GDPR.
     */
    fun getForceGdprApplies(context: Context): Int {
        return PreferenceUtils.getInt(context, KP_GDPR_APPLIES, 0)
    }

    @JvmStatic
    fun setForceGdprApplies(context: Context, value: Int) {
        PreferenceUtils.setInt(context, KP_GDPR_APPLIES, value)
    }

    private fun sharedPreferences(context: Context): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(context)
    }

    /**
     * Applies if either the IAB value or the forced override equals 1; any other value counts as
     * not applying.
     */
    fun gdprApplies(context: Context): Boolean {
        return (getIABGdprApplies(context) == 1
                || getForceGdprApplies(context) == 1)
    }

    fun getIABConsentString(context: Context): String? {
        // A missing string yields "", which reaches the decoder instead of taking the null early
        // return.
        return sharedPreferences(context).getString("IABTCF_TCString", "")
    }

    fun getIABGdprApplies(context: Context): Int {
        return sharedPreferences(context).getInt(IABTCF_gdprApplies, 0)
    }

    /**
     * Distinguishes a missing key, sent as "", from an explicit 0, sent as "0".
     */
    fun getIABGdprForServerRequest(context: Context): String {
        return if (sharedPreferences(context).contains(IABTCF_gdprApplies)) {
            getIABGdprApplies(context).toString()
        } else {
            ""
        }
    }

    /**
     * Check if GDPR is required and consent is valid for a vendor.
     * @param vendorId the id assigned to each unique vendor.
     * @return True if consent is valid and False if consent is not valid
     */
    fun hasConsent(context: Context, vendorId: Int): Boolean {
        val consent = getIABConsentString(context)
        // Without GDPR applying, consent is granted whatever the stored string holds.
        return if (gdprApplies(context)) {
            hasGdprConsentForVendor(consent, vendorId)
        } else {
            true
        }
    }
}
