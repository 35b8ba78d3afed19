/*
 * Builds the endpoints and request parameters the SDK sends to its server. getBasicParameters
 * gathers credentials, app, device, screen, network and WebView details; getSignalData returns
 * that set unchanged, getWaterfallParameters adds consent, GDPR and advertising-ID fields, and
 * getWebViewParameters swaps the waterfall's gdpr field for local and forced GDPR values. URLs are
 * the SDK type's fixed endpoints unless test utilities pick another environment or an override.
 */
package co.galvodex.server

import android.content.ContentValues
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.text.TextUtils

import co.galvodex.sdk.Prado
import co.galvodex.sdk.PradoConstantDef
import co.galvodex.utils.AdvertiserIdData
import co.galvodex.utils.Logger

import com.cymevia.general.utils.KPLogger
import com.cymevia.general.utils.ScreenUtils
import com.cymevia.general.utils.Utils
import com.cymevia.sdk.SDKContext
import com.cymevia.sdk.consent.ConsentUtil
import com.cymevia.sdk.server.APIConfiguration
import com.cymevia.sdk.utils.TestUtils

import java.util.Locale
import java.util.UUID

class PradoAPIConfiguration : APIConfiguration() {

    companion object {

        /**
         * Vendor ID whose consent decides whether any device identifier goes into waterfall
         * parameters.
         */
        private const val PRADO_IAB_VENDOR_ID: Int = 1350
        private val TAG = PradoAPIConfiguration::class.java.simpleName
    }

    override fun getInitSDKUrl(context: Context): String {
        // Multi-environment test builds take their base URL from the test utilities, given the
        // default one; either way /api/initSDK is appended.
        return if (TestUtils.isMultiEnv) {
            TestUtils.getEnvApiUrl(context, SDKContext.SDKType.prado.envUrl) + "/api/initSDK"
        } else SDKContext.SDKType.prado.envUrl + "/api/initSDK"
    }

    override fun getWebViewParameters(context: Context): ContentValues {
        val waterfallParams = getWaterfallParameters(context)
        // The plain gdpr value is dropped and replaced by two fields, so web views get local and
        // forced GDPR settings separately.
        waterfallParams.remove("gdpr")
        waterfallParams.put("local_gdpr", ConsentUtil.getIABGdprForServerRequest(context))
        waterfallParams.put("force_gdpr", ConsentUtil.getForceGdprApplies(context))

        return waterfallParams
    }

    override fun getWaterfallUrl(context: Context): String {
        if (TestUtils.isTestApp) {
            val overrideUrl = TestUtils.getOverrideWaterfallUrl(context, null)
            // A non-empty override URL wins; otherwise the test utilities' waterfall URL is
            // returned.
            return if (!TextUtils.isEmpty(overrideUrl)) overrideUrl!! else TestUtils.getWaterfallUrl(context, "")!!
        }
        return SDKContext.SDKType.prado.waterfallUrl
    }

    override fun getWaterfallParameters(context: Context): ContentValues {
        val params = getBasicParameters(context)
        params.put("coppa", 0)
        params.put("consent", ConsentUtil.getIABConsentString(context))
        params.put("gdpr", ConsentUtil.getIABGdprForServerRequest(context))
        val ifaData = AdvertiserIdData.getAdvertiserIdData(context)
        Logger.d(PradoAPIConfiguration.TAG, ifaData.toString())
        val gdprClearance = ConsentUtil.hasConsent(context, PRADO_IAB_VENDOR_ID)
        // Limited tracking, a missing ID or the all-zero UUID means the advertising ID is not sent.
        val isConsentIfaCleared = ifaData.isTrackingLimited == true || ifaData.androidAdvertiserId == null || UUID(0, 0).toString() == ifaData.androidAdvertiserId || !gdprClearance
        // Three outcomes: with vendor consent and a usable ID the real ID goes out as aaid; with
        // consent but a limited, missing or unusable ID, setSessionIfa fills the parameters
        // instead; without consent neither runs, so no identifier is sent.
        if (!isConsentIfaCleared) {
            params.put("ifa", ifaData.androidAdvertiserId)
            params.put("ifa_type", "aaid")
        } else if (gdprClearance) {
            setSessionIfa(context, params)
        }
        return params
    }

    override fun getSignalData(context: Context): ContentValues {
        // Signal data is exactly the basic set, with no consent or advertising-ID fields.
        return getBasicParameters(context)
    }

    override fun getBasicParameters(context: Context): ContentValues {
        val params = ContentValues()

        // Starting empty keeps the app-version fields present even if the package lookup fails.
        var apkVersionName = ""
        var apkVersionCode = ""

        params.put("publisher_id", Prado.getPublisherId())
        params.put("access_token", Prado.getToken())
        params.put("package_id", context.packageName)
        params.put("device_lang", Locale.getDefault().language)
        params.put("device_type", if (ScreenUtils.getIsTablet(context)) "2" else "1")
        params.put("omidpn", PradoConstantDef.OM_PARTNER_NAME)
        params.put("omidpv", Prado.getSDKVersion())
        // version and sdk_version are fixed at "4", while actual_sdk_version carries SDK_VERSION.
        params.put("version", "4")
        params.put("sdk", SDKContext.SDKType.prado.name)
        params.put("sdk_version", "4")
        params.put("actual_sdk_version", Prado.getSDKVersion())
        params.put("os_type", "android")
        params.put("os_version", Build.VERSION.SDK_INT.toString())
        // These stay "none" unless Prado.setExtension ran before the request.
        params.put("ext", PradoConstantDef.EXTENSION_TYPE)
        params.put("ext_version", PradoConstantDef.EXTENSION_VERSION)

        // Chrome WebView version from the user agent as "c_<version>", "w" otherwise
        val defaultUserAgent = Utils.getDefaultUserAgent()
        var webViewVersion = "w"
        defaultUserAgent?.let {
            if (it.contains("Chrome")) {
                // Keeps the text from the first "Chrome" onward, splits it on spaces and takes the
                // first token; for "... Chrome/99.0 Mobile" that is "Chrome/99.0", which yields
                // "c_99.0".
                val buildStr = it.substring(it.indexOf("Chrome")).split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (buildStr.isNotEmpty()) {
                    val chromeVersionInfo = buildStr[0].split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    // A token with nothing after the slash, such as "Chrome/", splits to one piece
                    // because trailing empty pieces are dropped, so it falls back to "w".
                    webViewVersion = if (chromeVersionInfo.size > 1) {
                        "c_" + chromeVersionInfo[1]
                    } else {
                        "w"
                    }
                }
            }
        }
        params.put("webview_version", webViewVersion)

        val resolution = ScreenUtils.getScreenSize(context)
        params.put("resolution_height", resolution.y)
        params.put("resolution_width", resolution.x)
        params.put("screen_size", ScreenUtils.getDeviceScreenSizeInInches(context))
        // density is the display's scale factor, such as 2.0, not a dots-per-inch count.
        params.put("dpi", context.resources.displayMetrics.density)
        // Masking keeps only the screen-size bits of screenLayout and discards the other layout
        // flags.
        params.put("screen_category", context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK)

        // Any lookup failure is logged and leaves both app-version fields empty instead of
        // aborting the request.
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            apkVersionCode = packageInfo.versionCode.toString()
            apkVersionName = packageInfo.versionName ?: ""
        } catch (e: Exception) {
            KPLogger.e(PradoAPIConfiguration.TAG, "Error when trying to get app version name and code: ${e.message}")
        }

        params.put("app_version_code", apkVersionCode)
        params.put("app_version_name", apkVersionName)
        params.put("manufacturer", Build.MANUFACTURER)
        params.put("model", Build.MODEL)
        params.put("carrier_name", Utils.getCarrierName(context))
        params.put("network_type", Utils.getNetworkType(context))

        return params
    }
}
