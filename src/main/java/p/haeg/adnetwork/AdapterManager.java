/*
 * Decides which ad-network object and format adapter to use for a network and ad format, and
 * whether that pair is supported, using tables from the SDK config held by AHConfig. Construction
 * with syncInitialize true and reload run the same sequence: read native_ad_support, ad_supported
 * and the adapters array, hand the support tables to AdapterRegistry, set noNativeSupport, load
 * default sizes, then load the spl table. getAdObject and getFormatAdapter check two caches keyed
 * by network then format under the static lock. On a miss they call the create methods, which
 * build the entry from that network's config JSON and store it. isFormatSupported checks the
 * ad_supported flag, then the network's native_ad_support entry, then the registry's adapter
 * status.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.adapter.AdapterMismatchListener;
import com.mibefen.sdk.configuration.model.AdapterStatus;
import com.mibefen.sdk.configuration.model.adapter.RefAdapterConfigDetails;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-network ad objects and format adapters, created lazily and cached by network then
 * format, plus the JSON support tables read from the SDK config. The caches are plain HashMaps;
 * the getters and reload take the lock.
 */
public class AdapterManager {

    /**
     * The single shared instance; it stays null until the first getInstance call creates it.
     */
    public static AdapterManager instance;
    /**
     * Static, so every AdapterManager shares it; it guards instance creation, both caches and the
     * whole reload sequence.
     */
    public static final Object lock = new Object();

    public final Gson gson = new GsonBuilder().create();
    /**
     * Maps network to format to ad object. A network key may map to null, which getAdObject writes
     * before any inner map exists; createAdObject replaces that null with a HashMap the first time
     * it stores something.
     */
    public final Map<AdSdk, Map<AdFormat, Object>> adObjects = new HashMap<>();
    /**
     * Same layout and placeholder rule as adObjects, for format adapters; filled only by
     * createFormatAdapter.
     */
    public final Map<AdSdk, Map<AdFormat, AdFormatAdapter>> formatAdapters = new HashMap<>();
    
    /**
     * One adapter config per ad format from the adapters array. A later array entry with the same
     * format replaces an earlier one, and reload does not clear this map, so a format missing from
     * a new array keeps its old entry.
     */
    public final Map<AdFormat, RefAdapterConfigDetails> adapterConfigs = new HashMap<>();
    /**
     * The ad_supported table, mapping a network's lower-case name to a boolean flag; read by
     * isSdkSupported and checked for emptiness in applyConfig.
     */
    public JSONObject adSupport;
    /**
     * The native_ad_support table, keyed by a network's lower-case name; isFormatSupported needs
     * an array under that key.
     */
    public JSONObject nativeAdSupport;
    /**
     * Stays true until updateNativeFlag sees a native_ad_support object with at least one key.
     */
    public boolean noNativeSupport = true;
    public SplConfig splConfig;
    public AdDefaultSizes sdkStarter;


    /**
     * With syncInitialize false nothing is loaded: adSupport, nativeAdSupport, splConfig and
     * sdkStarter stay null and adapterConfigs stays empty until reload runs. The three loads come
     * before applyConfig because it reads adSupport and nativeAdSupport.
     */
    public AdapterManager(boolean syncInitialize) {
        if (syncInitialize) {
            loadNativeAdSupport();
            loadAdSupport();
            loadAdapterConfigs();
            // applyConfig is called before updateNativeFlag, so on construction it always receives
            // the field's initial value, true.
            applyConfig(noNativeSupport, null);
            updateNativeFlag();
            initSdkStarter();
            loadSpl();
        }
    }

    /**
     * The flag matters only on the call that creates the instance; after that, every call returns
     * the existing one whatever flag is passed. The null check is repeated inside the lock, so two
     * threads that both pass the first check still create one instance.
     */
    public static AdapterManager getInstance(boolean syncInitialize) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AdapterManager(syncInitialize);
                }
            }
        }
        return instance;
    }

    public static AdapterManager getDefaultInstance() {
        // Builds a fully loaded instance only if none exists yet; otherwise it returns whatever an
        // earlier getInstance call built, loaded or not.
        return getInstance(true);
    }

    public Object getAdObject(AdSdk network, AdFormat adFormat) {
        // If the format key is present, returns the cached object even when that value is null;
        // otherwise createAdObject builds and stores it. Creation happens inside the lock, so two
        // threads cannot build the same pair at once.
        synchronized (lock) {
            if (!adObjects.containsKey(network)) {
                // Records the network with a null inner map; the null check below sends this case
                // to creation, which installs the real map.
                adObjects.put(network, null);
            }
            Map<AdFormat, Object> networkObjects = adObjects.get(network);
            if (networkObjects == null || !networkObjects.containsKey(adFormat)) {
                return createAdObject(network, adFormat);
            }
            return adObjects.get(network).get(adFormat);
        }
    }

    public AdFormatAdapter getFormatAdapter(AdSdk adSdk, AdFormat adFormat) {
        // Works like getAdObject over formatAdapters: a present format key returns its cached
        // adapter, null included, and a miss builds and stores one through createFormatAdapter
        // while the lock is held.
        synchronized (lock) {
            if (!formatAdapters.containsKey(adSdk)) {
                formatAdapters.put(adSdk, null);
            }
            Map<AdFormat, AdFormatAdapter> networkAdapters = formatAdapters.get(adSdk);
            if (networkAdapters == null || !networkAdapters.containsKey(adFormat)) {
                return createFormatAdapter(adSdk, adFormat);
            }
            return formatAdapters.get(adSdk).get(adFormat);
        }
    }

    @Nullable
    public Pattern getSplPattern() {
        // Delegates to splConfig, which loadSpl creates and fills.
        return splConfig.getPattern();
    }

    public final void initSdkStarter() {
        // The same AdDefaultSizes object is reused across reloads; only its loadSizes runs again.
        if (sdkStarter == null) {
            sdkStarter = new AdDefaultSizes();
        }
        sdkStarter.loadSizes();
    }

    public final void loadAdSupport() {
        try {
            // Any exception falls back to an empty object. isSdkSupported then returns false for
            // every network, and applyConfig skips the registry call.
            adSupport = AHConfig.INSTANCE.getSdkHolder().getJsonObject("ad_supported");
        } catch (Exception e) {
            adSupport = new JSONObject();
            ErrorLogger.logException(e);
        }
    }

    public final void loadAdapterConfigs() {
        try {
            // Each element is turned back into a JSON string and parsed by Gson into
            // RefAdapterConfigDetails, stored under its own ad format. Only JSONException is
            // caught, and entries stored before a failing element stay in the map.
            JSONArray adapterArray = AHConfig.INSTANCE.getSdkHolder().getJsonArray("adapters");
            for (int i = 0; i < adapterArray.length(); i++) {
                String jsonString = adapterArray.get(i).toString();
                RefAdapterConfigDetails config = gson.fromJson(jsonString, RefAdapterConfigDetails.class);
                adapterConfigs.put(config.getAdFormat(), config);
            }
        } catch (JSONException ex) {
            ErrorLogger.logException(ex);
        }
    }

    public final void loadNativeAdSupport() {
        try {
            // The empty fallback makes updateNativeFlag set noNativeSupport to true, and makes
            // isFormatSupported return false for networks that pass ad_supported, because no
            // network array can be found.
            nativeAdSupport = AHConfig.INSTANCE.getSdkHolder().getJsonObject("native_ad_support");
        } catch (Exception e) {
            nativeAdSupport = new JSONObject();
            ErrorLogger.logException(e);
        }
    }

    public final void loadSpl() {
        // Created once and reused; each call reloads it from the spl array.
        if (splConfig == null) {
            splConfig = new SplConfig();
        }
        splConfig.load(AHConfig.INSTANCE.getSdkHolder().getJsonArray("spl"));
    }

    public boolean hasAdapterConfigs() {
         // False until loadAdapterConfigs has stored at least one entry; used only in the
         // unsupported-network error report.
         return adapterConfigs.size() > 0;
    }

    public long getCacheDurationMillis() {
        // Converts hours to milliseconds: 24 hours gives 24 * 60 * 60 * 1000 = 86,400,000.
        return AHConfig.INSTANCE.getBlockListConfig().getCacheDurationHours() * 60 * 60 * 1000L;
    }

    public long getExpiryMillis() {
        // Converts days to milliseconds: 7 days gives 7 * 24 * 60 * 60 * 1000 = 604,800,000.
        return AHConfig.INSTANCE.getBlockListConfig().getExpiryDays() * 24 * 60 * 60 * 1000L;
    }

    public final void updateNativeFlag() {
        // A null or empty native_ad_support object sets the flag; one or more keys clears it.
        if (nativeAdSupport == null || nativeAdSupport.length() < 1) {
            noNativeSupport = true;
        } else {
            noNativeSupport = false;
        }
    }

    @Nullable
    public final AdFormatAdapter createFormatAdapter(AdSdk adSdk, AdFormat adFormat) {
        // REWARDED_INTERSTITIAL shares the rewarded adapter. Any other format leaves the adapter
        // null, and that null is still cached, so later lookups return it without rebuilding. Each
        // adapter gets the network's mediation JSON. This method takes no lock itself;
        // getFormatAdapter calls it while holding the lock.
        AdFormatAdapter adapter = null;
        switch (adFormat) {
            case BANNER:
                adapter = new BannerFormatAdapter(getSdkConfig(adSdk));
                break;
            case INTERSTITIAL:
                adapter = new InterstitialFormatAdapter(getSdkConfig(adSdk));
                break;
            case NATIVE:
                adapter = new NativeFormatAdapter(getSdkConfig(adSdk));
                break;
            case REWARDED_INTERSTITIAL:
            case REWARDED:
                adapter = new RewardedFormatAdapter(getSdkConfig(adSdk));
                break;
            default:
                break;
        }
        // Replaces the null placeholder that getFormatAdapter puts in for a network seen for the
        // first time.
        if (formatAdapters.get(adSdk) == null) {
            formatAdapters.put(adSdk, new HashMap<AdFormat, AdFormatAdapter>());
        }
        formatAdapters.get(adSdk).put(adFormat, adapter);
        return adapter;
    }


    public final JSONObject getSdkConfig(AdSdk adSdk) {
        // The network's mediation JSON, used to build format adapters; ad objects use getAdSdkJson
        // instead.
        return AHConfig.INSTANCE.getSdkConfig().getMediationJson(adSdk);
    }

    public int getMaxStats() {
        // Reads dp_max_stats from the SDK holder, passing 5 as the default.
        return AHConfig.INSTANCE.getSdkHolder().getIntOrDefault("dp_max_stats", 5);
    }

    public AdDefaultSizes getSdkStarter() {
        return sdkStarter;
    }

    public final void applyConfig(boolean noNativeSupport, @Nullable Runnable runnable) {
        // The registry is updated only when ad_supported has at least one key; if the table is
        // null or empty, the call is skipped.
        if (adSupport != null && adSupport.length() > 0) {
            AdapterRegistry.INSTANCE.applyConfigs(nativeAdSupport, adSupport, noNativeSupport);
        }
        if (runnable != null) {
            // The callback is handed to TaskExecutor wrapped in SafeTask, even when the registry
            // call was skipped.
            TaskExecutor.getInstance().execute(new SafeTask(runnable::run));
        }
    }

    /**
     * Drops every cached object and adapter and then reruns the constructor's load sequence under
     * the lock. The getters take the same lock.
     */
    public void reload(@Nullable Runnable runnable) {
        // Holding the lock for the whole sequence makes getAdObject and getFormatAdapter wait
        // until the caches are emptied and the tables reloaded, so objects built afterwards use
        // the new config.
        synchronized (lock) {
            adObjects.clear();
            formatAdapters.clear();
            loadNativeAdSupport();
            loadAdSupport();
            loadAdapterConfigs();
            // Passes the flag computed by the previous load, because updateNativeFlag runs after
            // this call.
            applyConfig(noNativeSupport, runnable);
            updateNativeFlag();
            initSdkStarter();
            loadSpl();
        }
    }


    @NonNull
    public String getSdkVersion(AdSdk adSdk) {
        // The version string comes from AdapterRegistry; isFormatSupported uses it only in the
        // error report.
        return AdapterRegistry.INSTANCE.getVersion(adSdk);
    }

    public AdSdk resolveAdSdk(AdSdk adSdk, @Nullable String adapterName, @NonNull AdFormat adFormat) {
        // A null or empty adapter name returns NONE before any lookup.
        if (TextUtils.isEmpty(adapterName)) {
            return AdSdk.NONE;
        }

        // A format with no loaded adapter config also returns NONE.
        if (adapterConfigs.containsKey(adFormat)) {
            AdSdk resultSdk = adapterConfigs.get(adFormat).getAdSdkByAdapterName(adapterName);
            // AdMob and GAM are treated as interchangeable. If the caller's network is one and the
            // adapter name maps to the other, the caller's network wins. Example: adSdk ADMOB with
            // a name that resolves to GAM returns ADMOB; every other pairing returns the lookup
            // result unchanged.
            if (adSdk == AdSdk.ADMOB && resultSdk == AdSdk.GAM ||
                    adSdk == AdSdk.GAM && resultSdk == AdSdk.ADMOB) {
                resultSdk = adSdk;
            }
            return resultSdk;
        } else {
            return AdSdk.NONE;
        }
    }



    public boolean isSdkSupported(AdSdk sdk) {
        // If ad_supported was never loaded, every network counts as unsupported.
        if (adSupport == null) return false;

        // Uses the network's lower-case name as a boolean key; a missing key gives false.
        return adSupport.optBoolean(sdk.getLowerCaseName(), false);
    }

    public boolean isFormatSupported(AdSdk sdk, AdFormat format) {
        // Returns true only when all three checks pass in order: the ad_supported flag, an array
        // for the network in native_ad_support, and COMPLETE adapter status. An earlier failure
        // returns false straight away.
        if (!isSdkSupported(sdk)) {
            if (MibeFenInternal.INSTANCE.isDebugMode()) {
                ErrorLogger.logMessage("Ad Network[" + sdk.getDisplayName() + "+ Ad Format[" + format + "] is disabled!");
            }
            return false;
        }
        // The network must also be listed in native_ad_support
        JSONArray nativeSupportedArr = nativeAdSupport.optJSONArray(sdk.getLowerCaseName());
        // Only the presence of the array matters; its contents are not read.
        if (nativeSupportedArr == null) return false;
        // Only a fully matching adapter version is supported
        String sdkVersion = getSdkVersion(sdk);
        // Any status other than COMPLETE reports the mismatch to UanManager, then falls through to
        // the error report below and returns false.
        if (AdapterRegistry.INSTANCE.getAdapterStatus(sdk) == AdapterStatus.COMPLETE) {
            return true;
        } else {
            UanManager.reportVersionMismatch(sdk, format);
        }

        // Builds AdParams for this network and format so ErrorReporter can attach them to the
        // report.
        AdParams adParams = new AdParams("", sdk);
        adParams.setAdFormat(format);
        // The report includes the adapter version, the install and init flags, and whether adapter
        // configs are loaded; that last value is read through getDefaultInstance, which returns
        // the existing instance.
        ErrorReporter.report(ErrorCode.AD_NETWORK_NOT_SUPPORTED, "Do not support Ad Network: " + sdk.getDisplayName() + "\n" +
                "With Version: " + sdkVersion+ "\nOn AH Version: 2.31.1\n" + "Ad Format: " + format + "\n"
                + "Is Fresh Install: " + MibeFenInternal.INSTANCE.isBlacklistAbsent() + "\n"
                + "Is Initialization Done: " + MibeFenInternal.INSTANCE.getInitStartedFlag() + "\n"
                + "Adapter Loaded? " + getDefaultInstance().hasAdapterConfigs(), adParams);
        if (MibeFenInternal.INSTANCE.isDebugMode()) {
            ErrorLogger.logMessage("Version of Ad Network[" + sdk.getDisplayName() + "] with Ad Format[" + format + "] is not supported!");
        }
        return false;
    }

    public void setMismatchListener(@NonNull AdapterMismatchListener listener){
        // Passes the listener on to AdapterRegistry; this class keeps no reference to it.
        AdapterRegistry.INSTANCE.setAdapterMismatchListener(listener);
    }

    @Nullable
    public final Object createAdObject(AdSdk network, AdFormat adFormat) {
        // Builds the object for the pair from that network's getAdapterJson. Networks and formats
        // with no case here return null without caching, so each later getAdObject call for them
        // runs this switch again; MESON NATIVE instead caches null. Like createFormatAdapter it
        // takes no lock and relies on getAdObject holding it.
        Object adObject = null;
        switch (network) {
            case ADMOB:
                switch (adFormat) {
                    case BANNER:
                        adObject = new AdMobBannerAdapter2(getAdapterJson(AdSdk.ADMOB));
                        break;
                    case INTERSTITIAL:
                        adObject = new AdMobInterstitialAdapter(getAdapterJson(AdSdk.ADMOB));
                        break;
                    case NATIVE:
                        adObject = new AdMobNativeConfig(getAdapterJson(AdSdk.ADMOB));
                        break;
                    case REWARDED_INTERSTITIAL:
                        adObject = new AdMobRewardedInterstitialAdapter(getAdapterJson(AdSdk.ADMOB));
                        break;
                    case REWARDED:
                        adObject = new AdMobRewardedConfig(getAdapterJson(AdSdk.ADMOB));
                        break;
                    default:
                        return null;
                }
                break;
            case INMOBI:
                switch (adFormat) {
                    case BANNER:
                        adObject = new AdMobBannerData(getAdapterJson(AdSdk.INMOBI));
                        break;
                    case INTERSTITIAL:
                        adObject = new AdMobInterstitialConfig(getAdapterJson(AdSdk.INMOBI));
                        break;
                    case REWARDED:
                        adObject = new AdMobRewardedFeature(getAdapterJson(AdSdk.INMOBI));
                        break;
                    case NATIVE:
                        adObject = new AdMobNativeConfig2(getAdapterJson(AdSdk.INMOBI));
                        break;
                    default:
                        return null;
                }
                break;
            case AMAZON:
                switch (adFormat) {
                    case BANNER:
                        adObject = new AmazonBannerAdapter4(getAdapterJson(AdSdk.AMAZON));
                        break;
                    default:
                        return null;
                }
                break;
            case APPLOVIN:
            // MAX uses the same classes and the AppLovin JSON, but its objects are cached under
            // the MAX key.
            case MAX:
                switch (adFormat) {
                    case BANNER:
                        adObject = new AppLovinBannerAdapter2(getAdapterJson(AdSdk.APPLOVIN));
                        break;
                    case INTERSTITIAL:
                        adObject = new InterstitialConfig7(getAdapterJson(AdSdk.APPLOVIN));
                        break;
                    case REWARDED:
                        adObject = new AdLoaderFactory(getAdapterJson(AdSdk.APPLOVIN));
                        break;
                    case NATIVE:
                        adObject = new NativeAdData(getAdapterJson(AdSdk.APPLOVIN));
                        break;
                    default:
                        return null;
                }
                break;
            case LEVELPLAY:
                // Accepts every format and passes the lower-case format name, for example
                // REWARDED_INTERSTITIAL becomes rewarded_interstitial.
                adObject = new AdNetworkConfig7(getAdapterJson(AdSdk.LEVELPLAY), adFormat.name().toLowerCase());
                break;
            case FACEBOOK:
                switch (adFormat) {
                    case BANNER:
                        adObject = new BannerConfig3(getAdapterJson(AdSdk.FACEBOOK));
                        break;
                    case INTERSTITIAL:
                        adObject = new InterstitialConfig(getAdapterJson(AdSdk.FACEBOOK));
                        break;
                    case NATIVE:
                        adObject = new NativeConfigHolder(getAdapterJson(AdSdk.FACEBOOK));
                        break;
                    case REWARDED:
                        adObject = new RewardedConfig2(getAdapterJson(AdSdk.FACEBOOK));
                        break;
                    default:
                        return null;
                }
                break;
            case IRONSOURCE:
                switch (adFormat) {
                    case BANNER:
                        adObject = new IronSourceBannerConfig(getAdapterJson(AdSdk.IRONSOURCE));
                        break;
                    case INTERSTITIAL:
                        adObject = new IronSourceInterstitialConfig(getAdapterJson(AdSdk.IRONSOURCE));
                        break;
                    case REWARDED:
                        adObject = new RewardedConfig6(getAdapterJson(AdSdk.IRONSOURCE));
                        break;
                    default:
                        return null;
                }
                break;

            case UNITY:
                switch (adFormat) {
                    case BANNER:
                        adObject = new UnityBannerAdapter(getAdapterJson(AdSdk.UNITY));
                        break;
                    case INTERSTITIAL:
                        adObject = new UnityInterstitialAdapter(getAdapterJson(AdSdk.UNITY));
                        break;
                    case REWARDED:
                        adObject = new UnityRewardedAdapter(getAdapterJson(AdSdk.UNITY));
                        break;
                    default:
                        return null;
                }
                break;

            case CHARTBOOST:
                switch (adFormat) {
                    case BANNER:
                        adObject = new AdNetworkConfig6(getAdapterJson(AdSdk.CHARTBOOST));
                        break;
                    case INTERSTITIAL:
                        adObject = new ChartboostInterstitialAdapter2(getAdapterJson(AdSdk.CHARTBOOST));
                        break;
                    case REWARDED:
                        adObject = new RewardedConfig5(getAdapterJson(AdSdk.CHARTBOOST));
                        break;
                    default:
                        return null;
                }
                break;

            case FYBER:
                switch (adFormat) {
                    case BANNER:
                        adObject = new BannerControllerFactory(getAdapterJson(AdSdk.FYBER));
                        break;
                    case INTERSTITIAL:
                        adObject = new InterstitialConfig2(getAdapterJson(AdSdk.FYBER));
                        break;
                    case REWARDED:
                        adObject = new FyberRewardedAdapter(getAdapterJson(AdSdk.FYBER));
                        break;
                    default:
                        return null;
                }
                break;
            case PREBID:
                switch (adFormat) {
                    case BANNER:
                        adObject = new BannerConfig(getAdapterJson(AdSdk.PREBID));
                        break;
                    case INTERSTITIAL:
                        adObject = new InterstitialAdConfig2(getAdapterJson(AdSdk.PREBID));
                        break;
                    case NATIVE:
                        adObject = new NativeConfig(getAdapterJson(AdSdk.PREBID));
                        break;
                    case REWARDED:
                        adObject = new RewardedConfig3(getAdapterJson(AdSdk.PREBID));
                        break;
                    default:
                        return null;
                }
                break;
            case GAM:
                switch (adFormat) {
                    case BANNER:
                        adObject = new GamBannerConfig(getAdapterJson(AdSdk.GAM));
                        break;
                    case INTERSTITIAL:
                        adObject = new GamInterstitialConfig(getAdapterJson(AdSdk.GAM));
                        break;
                    case NATIVE:
                        adObject = new GamNativeConfig(getAdapterJson(AdSdk.GAM));
                        break;
                    case REWARDED_INTERSTITIAL:
                        adObject = new GamRewardedInterstitialConfig(getAdapterJson(AdSdk.GAM));
                        break;
                    case REWARDED:
                        adObject = new GamRewardedConfig(getAdapterJson(AdSdk.GAM));
                        break;
                    default:
                        return null;
                }
                break;
            case BID_MACHINE:
                switch (adFormat) {
                    case BANNER:
                        adObject = new AdConfig(getAdapterJson(AdSdk.BID_MACHINE), adFormat.name().toLowerCase());
                        break;
                    case INTERSTITIAL:
                        adObject = new AdNetworkConfig8(getAdapterJson(AdSdk.BID_MACHINE), adFormat.name().toLowerCase());
                        break;
                    case REWARDED:
                        // Same class as the interstitial case; the format string passed in is the
                        // only difference.
                        adObject = new AdNetworkConfig8(getAdapterJson(AdSdk.BID_MACHINE), "rewarded");
                        break;
                    case NATIVE:
                        adObject = new NativeAdConfig3(getAdapterJson(AdSdk.BID_MACHINE));
                        break;
                    default:
                        return null;
                }
                break;
            case OPEN_WRAP_DFP:
                switch (adFormat) {
                    case BANNER:
                    case INTERSTITIAL:
                    case REWARDED:
                        // The three formats share one class and are told apart only by the
                        // lower-case format name: banner, interstitial or rewarded.
                        adObject = new RefConfigHolder(getAdapterJson(AdSdk.OPEN_WRAP_DFP), adFormat.name().toLowerCase());
                        break;
                    default:
                        return null;
                }
                break;
            case MESON:
                switch (adFormat) {
                    case BANNER:
                        adObject = new MesonBannerAdapter2(getAdapterJson(AdSdk.MESON));
                        break;
                    case INTERSTITIAL:
                        adObject = new MesonInterstitialAdapter(getAdapterJson(AdSdk.MESON));
                        break;
                    case REWARDED:
                        adObject = new RewardedConfig(getAdapterJson(AdSdk.MESON));
                        break;
                    case NATIVE:
                        // not supported, a null entry is cached
                        break;
                    default:
                        return null;
                }
                break;
            case MINTEGRAL:
                switch (adFormat) {
                    case BANNER:
                        adObject = new BannerConfig2(getAdapterJson(AdSdk.MINTEGRAL));
                        break;
                    case INTERSTITIAL:
                        adObject = new MintegralConfig(getAdapterJson(AdSdk.MINTEGRAL));
                        break;
                    case REWARDED:
                        adObject = new MintegralRewardedAdapter(getAdapterJson(AdSdk.MINTEGRAL));
                        break;
                    case NATIVE:
                        adObject = new NativeAdConfig2(getAdapterJson(AdSdk.MINTEGRAL));
                        break;
                    default:
                        return null;
                }
                break;
            case NIMBUS:
                // Every format, not just BANNER, gets this banner adapter with the fixed string
                // banner.
                adObject = new NimbusBannerAdapter(getAdapterJson(AdSdk.NIMBUS), "banner");
                break;
            case PANGLE:
                switch (adFormat) {
                    case BANNER:
                        adObject = new PangleBannerAdapter2(getAdapterJson(AdSdk.PANGLE));
                        break;
                    case INTERSTITIAL:
                        adObject = new InterstitialConfig4(getAdapterJson(AdSdk.PANGLE));
                        break;
                    case REWARDED:
                        adObject = new RewardedConfig4(getAdapterJson(AdSdk.PANGLE));
                        break;
                    case NATIVE:
                        adObject = new NativeDetailsConfig(getAdapterJson(AdSdk.PANGLE));
                        break;
                    default:
                        return null;
                }
                break;
            case VUNGLE:
                switch (adFormat) {
                    case BANNER:
                        adObject = new BannerNetworkData(getAdapterJson(AdSdk.VUNGLE));
                        break;
                    case INTERSTITIAL:
                        adObject = new InterstitialJsonAd(getAdapterJson(AdSdk.VUNGLE));
                        break;
                    case NATIVE:
                        adObject = new NativeAdJsonHolder(getAdapterJson(AdSdk.VUNGLE));
                        break;
                    case REWARDED:
                        adObject = new RewardedAdConfig(getAdapterJson(AdSdk.VUNGLE));
                        break;
                    default:
                        return null;
                }
                break;
            case ADCOLONY:
                switch (adFormat) {
                    case BANNER:
                        adObject = new AdColonyBannerAdapter2(getAdapterJson(AdSdk.ADCOLONY));
                        break;
                    case INTERSTITIAL:
                        adObject = new InterstitialAdConfig(getAdapterJson(AdSdk.ADCOLONY));
                        break;
                    case REWARDED:
                        adObject = new AdColonyRewardedConfig(getAdapterJson(AdSdk.ADCOLONY));
                        break;

                    default:
                        return null;
                }
                break;
            case BIGO_ADS:
                switch (adFormat) {
                    case BANNER:
                        adObject = new BannerMediatorConfig(getAdapterJson(AdSdk.BIGO_ADS));
                        break;
                    case INTERSTITIAL:
                        adObject = new InterstitialSecondaryConfig(getAdapterJson(AdSdk.BIGO_ADS));
                        break;
                    case REWARDED:
                        adObject = new RewardedJsonConfig2(getAdapterJson(AdSdk.BIGO_ADS));
                        break;
                    case NATIVE:
                        adObject = new BigoNativeAdConfig(getAdapterJson(AdSdk.BIGO_ADS));
                        break;
                    default:
                        return null;
                }
                break;
            case YANDEX:
                switch (adFormat) {
                    case BANNER:
                        adObject = new BannerAdResponse(getAdapterJson(AdSdk.YANDEX));
                        break;
                    case INTERSTITIAL:
                        adObject = new InterstitialAdditionalDataConfig(getAdapterJson(AdSdk.YANDEX));
                        break;
                    case REWARDED:
                        adObject = new RewardedAdConfig2(getAdapterJson(AdSdk.YANDEX));
                        break;
                    default:
                        return null;
                }
                break;

            case MYTARGET:
                switch (adFormat) {
                    case BANNER:
                        adObject = new AdMobBannerConfig(getAdapterJson(AdSdk.MYTARGET));
                        break;
                    case INTERSTITIAL:
                        adObject = new InterstitialConfig6(getAdapterJson(AdSdk.MYTARGET));
                        break;
                    case NATIVE:
                        adObject = new NativeAdConfig(getAdapterJson(AdSdk.MYTARGET));
                        break;
                    case REWARDED:
                        adObject = new RewardedJsonConfig(getAdapterJson(AdSdk.MYTARGET));
                        break;
                    default:
                        return null;

                }

                break;

            case MOLOCO:
                switch (adFormat) {
                    case INTERSTITIAL:
                        adObject = new MolocoInterstitialAdapter(getAdapterJson(AdSdk.MOLOCO));
                        break;
                    case REWARDED:
                        adObject = new MolocoRewardedConfig(getAdapterJson(AdSdk.MOLOCO));
                        break;

                    default:
                        return null;
                }
                break;

            default:
                return null;
        }
        // Replaces getAdObject's null placeholder before storing; MESON NATIVE's null object is
        // stored as well.
        if (adObjects.get(network) == null) {
            adObjects.put(network, new HashMap<>());
        }
        adObjects.get(network).put(adFormat, adObject);
        return adObject;
    }

    public final JSONObject getAdapterJson(AdSdk sdk) {
        // Per-network ad JSON used to build every ad object; separate from the mediation JSON that
        // getSdkConfig returns.
        return AHConfig.INSTANCE.getSdkConfig().getAdSdkJson(sdk);
    }
}
