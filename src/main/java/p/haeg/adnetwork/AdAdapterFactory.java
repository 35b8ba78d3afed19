/*
 * Turns a set of mediation parameters into the lifecycle handler that wraps one ad network's ad
 * format. One static method switches on the format value carried by MediationParams and builds the
 * matching adapter. In a few cases it also checks the concrete type of the ad object, or whether a
 * mediator is integrated. Callers get null when no adapter fits or when building one throws, so
 * they must handle a missing handler. A second helper lets adapters insist that the params carry
 * an ad listener.
 */
package p.haeg.adnetwork;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.MBInterstitialHandler;

/**
 * Holds no state: both methods are static and read only the passed params and, for the Yandex
 * formats, AdapterRegistry.INSTANCE.
 */
public class AdAdapterFactory {

    /**
     * Returns null in four ways: the format matches no case; an AdMob or Mintegral interstitial
     * carries an ad object of another type; a Yandex native ad arrives while no mediator is
     * integrated; or an adapter constructor throws. Only a missing format value is raised as
     * AdConfigException.
     */
    @Nullable
    public static AdLifecycleHandler create(@NonNull MediationParams mediationParams) throws AdConfigException {
        // This check sits outside the try block, so its AdConfigException reaches the caller
        // instead of being logged. Without it, a null value would make the enum switch below throw
        // a NullPointerException, which the catch would swallow.
        if (mediationParams.getWebView() == null) {
            throw new AdConfigException("Couldn't find correct Ad Format Per SDK Network");
        }
        // Anything an adapter constructor throws is caught below, logged and turned into a null
        // result. One example is the cast of the ad listener in LevelPlayInterstitialAdapter.
        try {
            // The value from getWebView selects the network and format, and each case builds
            // exactly one adapter class. Several formats share a class.
            switch (mediationParams.getWebView()) {
                // The IronSource and LevelPlay interstitial formats get different adapter classes.
                // The two rewarded formats below share LevelPlayRewardedWrapper through case
                // fall-through.
                case IRONSOURCE_INTERSTITIAL:
                    return new LevelPlayInterstitialAdapter(mediationParams);
                case LEVELPLAY_INTERSTITIAL:
                    return new LevelPlayInterstitialAdapter2(mediationParams);
                case LEVELPLAY_REWARDED:
                case IRONSOURCE_REWARDED:
                    return new LevelPlayRewardedWrapper(mediationParams);
                case FACEBOOK_INTERSTITIAL:
                    return new FacebookInterstitialHandler(mediationParams);
                case FACEBOOK_REWARDED_AD:
                    return new FacebookRewardedAdapter(mediationParams);
                case FACEBOOK_NATIVE_BANNER_AD:
                    return new FacebookNativeBannerAdapter(mediationParams);
                case FACEBOOK_NATIVEAD:
                    return new FacebookNativeAdapter(mediationParams);
                case ADMOB_INTERSTITIAL:
                    // AdMob interstitials come as two object types, so the adapter is chosen by
                    // the ad object's runtime class, with the AHAdMobInterstitialAd test first.
                    // Any other object yields null without an error.
                    if (mediationParams.getAdObject() instanceof AHAdMobInterstitialAd) {
                        return new AdMobInterstitialWrapper(mediationParams);
                    } else if (mediationParams.getAdObject() instanceof InterstitialAd) {
                        return new InterstitialAdapter(mediationParams);
                    } else {
                        return null;
                    }
                case ADMOB_REWARDED_INTERSTITIAL_AD:
                    return new AdMobRewardedInterstitialHandler(mediationParams);
                case GAM_REWARDED_INTERSTITIAL_AD:
                    return new GamRewardedInterstitialHandler(mediationParams);
                case ADMOB_REWARDED_AD:
                    return new AdMobRewardedController(mediationParams);
                case GAM_REWARDED_AD:
                    return new GamRewardedWrapper(mediationParams);
                case ADMOB_NATIVEAD:
                    // Native AdMob and GAM ads share AdMobNativeHandler and differ only in the
                    // first ReflectionId passed in ReflectionIds. The other two slots are
                    // UNCACHEABLE in both.
                    return new AdMobNativeHandler(mediationParams, new ReflectionIds(ReflectionId.ADMOB_NATIVE_JSON, ReflectionId.UNCACHEABLE, ReflectionId.UNCACHEABLE));
                case GAM_NATIVEAD:
                    return new AdMobNativeHandler(mediationParams, new ReflectionIds(ReflectionId.GAM_NATIVE_JSON, ReflectionId.UNCACHEABLE, ReflectionId.UNCACHEABLE));
                case GAM_BANNER:
                    return new GamBannerAdapter(mediationParams);
                case GAM_INTERSTITIAL:
                    return new GamInterstitialPresenter(mediationParams);
                case ADCOLONY_BANNER:
                    return new AdColonyBannerAdapter3(mediationParams);
                case ADCOLONY_INTERSTITIAL:
                    return new AdColonyInterstitialAd(mediationParams);
                case FYBER_INTERSTITIAL:
                    return new FyberInterstitialAdapter(mediationParams);
                case FYBER_REWARDED_AD:
                    return new RewardedAdController2(mediationParams);
                case FYBER_BANNER:
                    return new FyberBannerHandler(mediationParams);
                case MINTEGRAL_INTERSTITIAL:
                    // As with AdMob, the runtime class decides: a video handler gets
                    // InterstitialVideoAdapter, a plain MBInterstitialHandler gets
                    // MintegralInterstitialHandler, and anything else gets null.
                    if (mediationParams.getAdObject() instanceof MBInterstitialVideoHandler) {
                        return new InterstitialVideoAdapter(mediationParams);
                    } else if (mediationParams.getAdObject() instanceof MBInterstitialHandler) {
                        return new MintegralInterstitialHandler(mediationParams);
                    } else {
                        return null;
                    }
                case MINTEGRAL_REWARDED:
                    return new MintegralRewardedAdapter3(mediationParams);
                case MINTEGRAL_BANNER:
                    return new MintegralBannerHandler(mediationParams);
                case MINTEGRAL_NATIVEAD:
                    return new MintegralNativeWrapper(mediationParams);
                case INMOBI_INTERSTITIAL:
                    return new InMobiInterstitialAdapter2(mediationParams);
                case INMOBI_NATIVE:
                    return new InMobiNativeAd(mediationParams);
                case INMOBI_REWARDED:
                    return new InMobiRewardedAdapter(mediationParams);
                case INMOBI_BANNER:
                    return new InMobiBannerAdapter2(mediationParams);
                case FACEBOOK_BANNER:
                    return new FacebookBannerAdapter2(mediationParams);
                case UNITY_BANNER:
                    return new BannerAdAdapter(mediationParams);
                case MAX_INTERSTITIAL:
                    return new MaxInterstitialWrapper(mediationParams);
                case MAX_BANNER:
                    return new MaxBannerAdapter(mediationParams);
                case MAX_NATIVE_AD:
                    return new MaxNativeAdMediation(mediationParams);
                case MAX_REWARDED_AD:
                    return new RewardedAdAdapter(mediationParams);
                case ADMOB_BANNER:
                    return new AdMobBannerAd(mediationParams);
                case PREBID_BANNER:
                    return new PrebidBannerAdapter4(mediationParams);
                case PREBID_INTERSTITIAL:
                    return new PrebidInterstitialAdapter3(mediationParams);
                case PREBID_REWARDED:
                    return new PrebidRewardedAdapter2(mediationParams);
                case PREBID_NATIVE:
                    return new PrebidNativeAdapter(mediationParams);
                case MYTARGET_INTERSTITIAL:
                    return new MyTargetInterstitialHandler(mediationParams);
                case MYTARGET_REWARDED:
                    return new MyTargetRewardedMediatorHandler(mediationParams);
                case MYTARGET_BANNER:
                    return new MyTargetBannerHandler(mediationParams);
                case MYTARGET_NATIVE:
                    return new MyTargetNativeAdapter(mediationParams);
                case PANGLE_INTERSTITIAL:
                    return new PangleInterstitialHandler(mediationParams);
                case PANGLE_REWARDED:
                    return new PangleRewardedMediatorHandler(mediationParams);
                case PANGLE_BANNER:
                    return new PangleBannerHandler(mediationParams);
                case PANGLE_NATIVE:
                    return new PangleNativeAdapter2(mediationParams);
                case YANDEX_INTERSTITIAL:
                    // Each Yandex format picks a mediation adapter when AdapterRegistry reports a
                    // mediator integrated, and a direct Yandex adapter otherwise. The registry is
                    // read again on every call.
                    if (AdapterRegistry.INSTANCE.isMediatorIntegrated()) {
                        return new DefaultMediationAdapter3(mediationParams);
                    } else {
                        return new YandexInterstitialAdapter2(mediationParams);
                    }
                case YANDEX_REWARDED:
                    if (AdapterRegistry.INSTANCE.isMediatorIntegrated()) {
                        return new GenericMediationAdapter2(mediationParams);
                    } else {
                        return new YandexRewardedAdapter(mediationParams);
                    }
                case YANDEX_BANNER:
                    if (AdapterRegistry.INSTANCE.isMediatorIntegrated()) {
                        return new DefaultMediationAdapter(mediationParams);
                    } else {
                        return new YandexBannerAdapter2(mediationParams);
                    }
                case YANDEX_NATIVE:
                    // YANDEX_NATIVE has no direct adapter. Without an integrated mediator it
                    // breaks out of the switch and the method returns null.
                    if (AdapterRegistry.INSTANCE.isMediatorIntegrated()) {
                        return new MediationWrapper(mediationParams);
                    }
                    break;
                case ADMOST_INTERSTITIAL:
                    return new MediationAdapterAlpha(mediationParams);
                case ADMOST_REWARDED:
                    return new RewardedDataAdapter(mediationParams);
                case ADMOST_NATIVE:
                    return new MediationParamsOne(mediationParams);
                case ADMOST_BANNER:
                    return new BannerMediator(mediationParams);
                case APPDEAL_INTERSTITIAL:
                    return new MediationAdapterBeta(mediationParams);
                case APPDEAL_NATIVEAD:
                    return new MediationParamsTwo(mediationParams);
                case APPDEAL_REWARDED:
                    return new MediationParamsHandler(mediationParams);
                case APPDEAL_BANNER:
                    return new InterstitialMediator(mediationParams);
                case CUSTOM_INTERSTITIAL:
                    return new GenericMediationAdapter(mediationParams);
                case CUSTOM_BANNER:
                    return new MediationBidParams(mediationParams);
                case CUSTOM_REWARDED:
                    return new MediationAdapterGamma(mediationParams);
                case CUSTOM_NATIVE:
                    return new DefaultMediationAdapter2(mediationParams);
                case GRAVITE_INTERSTITIAL:
                    return new NativeDataAdapter(mediationParams);
                case GRAVITE_BANNER:
                    return new MediationAdWrapper(mediationParams);
                case GRAVITE_REWARDED:
                    // CUSTOM_REWARDED and GRAVITE_REWARDED both build MediationAdapterGamma.
                    return new MediationAdapterGamma(mediationParams);
                case GRAVITE_NATIVE:
                    return new ObjectMediationAdapter(mediationParams);
                case ADMOB_NATIVE_CUSTOM_AD:
                    // Custom native ads follow the same pattern as the native cases above: one
                    // adapter class, told apart by the first ReflectionId.
                    return new AdMobNativeCustomAd(mediationParams, new ReflectionIds(ReflectionId.ADMOB_NATIVE_CUSTOM_AD_JSON, ReflectionId.UNCACHEABLE, ReflectionId.UNCACHEABLE));
                case GAM_NATIVE_CUSTOM_AD:
                    return new AdMobNativeCustomAd(mediationParams, new ReflectionIds(ReflectionId.GAM_NATIVE_CUSTOM_AD_JSON, ReflectionId.UNCACHEABLE, ReflectionId.UNCACHEABLE));
                //OpenWrap
                case OPEN_WRAP_DFP_INTERSTITIAL:
                    return new OpenWrapInterstitialAdapter(mediationParams);
                case OPEN_WRAP_DFP_REWARDED:
                    return new OpenWrapDfpRewardedHandler(mediationParams);
                case OPEN_WRAP_DFP_BANNER:
                    return new OpenWrapDFPBannerMediatorHandler(mediationParams);
                // A format with no case here reaches the final null return.
                default:
                    break;
            }
        } catch (Throwable throwable) {
            // The error is logged instead of rethrown, so a failing constructor never stops the
            // caller; it just gets null.
            ErrorLogger.logError(throwable);
        }
        return null;
    }

    /**
     * A missing listener raises AdConfigException with the caller's message.
     */
    public static void requireAdListener(@NonNull MediationParams mediationParams, String message) throws AdConfigException {
        // Checks only that a listener is present, not its type. An adapter that casts it, as
        // LevelPlayInterstitialAdapter does, can still fail on a listener of another type.
        if (mediationParams.getAdListener() == null) {
            throw new AdConfigException(message);
        }
    }


}
