/*
 * Keeps test and environment settings in one private preferences file: the SDK type, the API and
 * waterfall URLs, a test waterfall template, an override waterfall URL and an RTB test flag.
 * setEnvironment picks the kidoz or prado URL set from an Environments entry and writes the SDK
 * type and the three URLs. setCampaignIds then reads the stored template, puts the given ids in
 * place of the offer-id placeholder, and saves the result as the override URL. If setEnvironment
 * has not run, setCampaignIds falls back to the production kidoz template.
 */
package com.cymevia.sdk.utils

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.text.TextUtils
import com.cymevia.general.utils.ConstantDef
import com.cymevia.sdk.SDKContext

object TestUtils {

    private val MULTI_ENV_PREFS = "MULTI_ENV_SHARED_PREFS_NAME"
    private val API_URL_KEY = "API_URL_KEY"
    private val WATERFALL_URL_KEY = "WATERFALL_URL_KEY"
    private val TEST_WATERFALL_URL_KEY = "TEST_WATERFALL_URL_KEY"
    private val OVERRIDE_WATERFALL_URL_KEY = "OVERRIDE_WATERFALL_URL_KEY"
    private val SDK_TYPE_KEY = "SDK_TYPE_KEY"
    private val RTB_TEST_MODE_KEY = "RTB_TEST_MODE_KEY"
    /**
     * Every testWaterfallUrl in Environments contains this exact text, and setCampaignIds replaces
     * it.
     */
    private val OFFER_IDS_PLACEHOLDER = "{offer_id_placeholder}"

    @JvmStatic
    val isMultiEnv: Boolean
        get() = ConstantDef.isMultiEnv
    /**
     * This is true whenever isMultiEnv is true, whatever ConstantDef.isTestApp says.
     */
    @JvmStatic
    val isTestApp: Boolean
        get() = isMultiEnv || ConstantDef.isTestApp

    /**
     * Every key in this object shares this one file, which is separate from the PreferenceUtils
     * file.
     */
    private fun getSharedPreference(context: Context): SharedPreferences {
        return context.getSharedPreferences(MULTI_ENV_PREFS, Context.MODE_PRIVATE)
    }

    fun setRTBTestMode(context : Context, isRTBTestMode : Boolean){
        getSharedPreference(context).edit().putBoolean(RTB_TEST_MODE_KEY, isRTBTestMode).commit()
    }

    fun isRTBTestMode(context: Context) : Boolean{
        return getSharedPreference(context).getBoolean(RTB_TEST_MODE_KEY, false)
    }

    /**
     * The value is stored under API_URL_KEY and read back by getEnvApiUrl. Passing null removes
     * the key.
     */
    fun setEnvApiUrl(context: Context, waterfallUrl: String?) {
        getSharedPreference(context).edit().putString(API_URL_KEY, waterfallUrl).commit()
    }

    fun setTestWaterfallUrl(context: Context, waterfallUrl: String?) {
        getSharedPreference(context).edit().putString(TEST_WATERFALL_URL_KEY, waterfallUrl).commit()
    }

    /**
     * This setter is private, so only setEnvironment writes WATERFALL_URL_KEY.
     */
    private fun setWaterfallUrl(context: Context, waterfallUrl: String?) {
        getSharedPreference(context).edit().putString(WATERFALL_URL_KEY, waterfallUrl).commit()
    }

    fun setCurrentSDKType(context: Context, sdkType: SDKContext.SDKType) {
        getSharedPreference(context).edit().putString(SDK_TYPE_KEY, sdkType.name).commit()
    }

    fun getCurrentSDKType(context: Context): SDKContext.SDKType {
        // When no type is stored, the kidoz name is parsed, so kidoz is the default SDK type.
        return SDKContext.SDKType.fromString(getSharedPreference(context).getString(SDK_TYPE_KEY, SDKContext.SDKType.kidoz.name)!!)
    }

    @JvmStatic
    fun setEnvironment(context: Context, sdkType: String, environment: String?) {
        // This overload parses strings. An unknown or null environment name becomes production,
        // the first entry, through Environments.fromString.
        setEnvironment(context, SDKContext.SDKType.fromString(sdkType), Environments.fromString(environment))
    }

    fun setEnvironment(context: Context, sdkType: SDKContext.SDKType, environment: Environments) {
        setCurrentSDKType(context, sdkType)

        // The kidoz type takes kidozUrls, and every other SDK type takes pradoUrls.
        var envUrls: EnvironmentUrls = if (sdkType == SDKContext.SDKType.kidoz) environment.kidozUrls else environment.pradoUrls
        setEnvApiUrl(context, envUrls.apiUrl)
        setWaterfallUrl(context, envUrls.waterfallUrl)
        setTestWaterfallUrl(context, envUrls.testWaterfallUrl)
    }

    /**
     * It uses the same kidoz-or-prado choice as setEnvironment but only returns the API URL and
     * stores nothing.
     */
    fun getEnvUrlBySdkType(sdkType: SDKContext.SDKType, environment: Environments): String {
        return if (sdkType == SDKContext.SDKType.kidoz) environment.kidozUrls.apiUrl else environment.pradoUrls.apiUrl
    }

    fun setOverrideWaterfallUrl(context: Context, waterfallUrl: String?) {
        getSharedPreference(context).edit().putString(OVERRIDE_WATERFALL_URL_KEY, waterfallUrl).commit()
    }

    /**
     * It returns defaultValue when no override was ever set or when setCampaignIds cleared it with
     * empty input.
     */
    fun getOverrideWaterfallUrl(context: Context, defaultValue: String?): String? {
        return getSharedPreference(context).getString(OVERRIDE_WATERFALL_URL_KEY, defaultValue)
    }

    private fun getTestWaterfallUrl(context: Context, defaultValue: String?): String? {
        return getSharedPreference(context).getString(TEST_WATERFALL_URL_KEY, defaultValue)
    }

    fun getWaterfallUrl(context: Context, defaultValue: String?): String? {
        return getSharedPreference(context).getString(WATERFALL_URL_KEY, defaultValue)
    }

    fun getEnvApiUrl(context: Context, defaultValue: String?): String? {
        return getSharedPreference(context).getString(API_URL_KEY, defaultValue)
    }

    @JvmStatic
    fun setCampaignIds(context: Context, value: String?) {
        // Null and "" both count as empty, so either one removes the override URL.
        if (TextUtils.isEmpty(value)) {
            setOverrideWaterfallUrl(context, null)
        } else {
            var waterfallUrlTemplate = getTestWaterfallUrl(context, Environments.production.kidozUrls.testWaterfallUrl)!!
            waterfallUrlTemplate = waterfallUrlTemplate.replace(OFFER_IDS_PLACEHOLDER, value!!)
            setOverrideWaterfallUrl(context, waterfallUrlTemplate)
        }
    }

    @JvmStatic
    fun getBundleVersion(activity: Activity): String {
        // It stays "" when the package lookup fails. Otherwise the versionCode is appended as
        // text, so 42 becomes "42".
        var bundleVersion = ""
        try {
            val pInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
            bundleVersion += pInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            // ignore
        }
        return bundleVersion
    }

    /**
     * Each entry holds a display label and two URL sets, one for kidoz and one for prado.
     * Production takes its API and waterfall URLs from SDKType.
     */
    enum class Environments private constructor(var label: String, var kidozUrls: EnvironmentUrls, var pradoUrls: EnvironmentUrls) {
        production("Prod", EnvironmentUrls(SDKContext.SDKType.kidoz.envUrl, SDKContext.SDKType.kidoz.waterfallUrl, "https://v.adsdk.example/api/test-waterfall?offer_id={offer_id_placeholder}&"), EnvironmentUrls(SDKContext.SDKType.prado.envUrl, SDKContext.SDKType.prado.waterfallUrl, "https://v.adnet.example/api/test-waterfall?offer_id={offer_id_placeholder}&")),
        qa("QA", EnvironmentUrls("https://sdk-api-test.adsdk.example", "https://vast-test.adsdk.example/api/waterfall", "https://prebid-adapter-test.adsdk.example/api/test-waterfall?offer_id={offer_id_placeholder}&"), EnvironmentUrls("https://sdk-api-test.adsdk.example", "https://vast-test.adnet.example/api/waterfall", "https://prebid-adapter-test.adsdk.example/api/test-waterfall?offer_id={offer_id_placeholder}&")),
        ext_qa("Ext. QA", EnvironmentUrls("https://sdk-api-utest.adsdk.example", "https://vast-utest.adsdk.example/api/waterfall", "https://prebid-adapter-utest.adsdk.example/api/test-waterfall?offer_id={offer_id_placeholder}&"), EnvironmentUrls("https://sdk-api-utest.adsdk.example", "https://vast-utest.adsdk.example/api/waterfall", "https://prebid-adapter-utest.adsdk.example/api/test-waterfall?offer_id={offer_id_placeholder}&")),
        dev("Dev", EnvironmentUrls("https://sdk-api.devenv.adsdk.example", "https://devenv.adsdk.example/api/waterfall", "https://prebid-adapter.devenv.adsdk.example/api/test-waterfall?offer_id={offer_id_placeholder}&"), EnvironmentUrls("https://sdk-api.devenv.adsdk.example", "https://devenv.adsdk.example/api/waterfall", "https://prebid-adapter.devenv.adsdk.example/api/test-waterfall?offer_id={offer_id_placeholder}&"));

        companion object {

            fun fromString(key: String?): Environments {
                // values()[0] is production. valueOf needs the exact constant name, such as
                // "ext_qa" and not the label "Ext. QA". A null key, which makes !! throw, or an
                // unknown name is caught and keeps production.
                var env = Environments.values()[0]
                try {
                    env = Environments.valueOf(key!!)
                } catch (ignored: Exception) {
                }

                return env
            }

            /**
             * Labels come in declaration order, so index i matches values()[i]. Each access builds
             * a new list.
             */
            val envLabels: ArrayList<String>
                get() {
                    val list = ArrayList<String>()
                    for (env in Environments.values()) {
                        list.add(env.label)
                    }
                    return list
                }
        }
    }

    /**
     * testWaterfallUrl is a template that holds OFFER_IDS_PLACEHOLDER for setCampaignIds to
     * replace.
     */
    class EnvironmentUrls(var apiUrl: String, var waterfallUrl: String, var testWaterfallUrl: String)
}
