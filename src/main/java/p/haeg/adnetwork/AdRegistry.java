/*
 * Tracks ad lifecycle handlers per ad format, keyed by weak references to the ad objects they
 * belong to, so the registry never keeps an ad object alive by itself. Callers register with putAd
 * and look handlers up either by the ad object or by the handler's ad unit id; getAdMap picks the
 * per-format map these lookups share. Entries whose referent has been collected are skipped by
 * every lookup. destroyAll releases and empties each map, while clearAll calls destroy and
 * onDismiss2 on each handler but leaves the entries in place; both lock on the class object, so
 * they exclude each other across all registry instances.
 */
package p.haeg.adnetwork;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdResult;
import com.mibefen.sdk.engine.AdStateResult;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdRegistry<T extends AdLifecycleHandler> {

    /**
     * ConcurrentHashMap rejects null values, so putAd with a null handler throws; its iterators do
     * not throw on concurrent changes, which lets the scans below run while other threads add or
     * remove ads.
     */
    public final Map<WeakReference<Object>, T> bannerAds = new ConcurrentHashMap<>();
    public final Map<WeakReference<Object>, T> interstitialAds = new ConcurrentHashMap<>();
    public final Map<WeakReference<Object>, T> rewardedAds = new ConcurrentHashMap<>();
    public final Map<WeakReference<Object>, T> nativeAds = new ConcurrentHashMap<>();
    public final Map<WeakReference<Object>, T> rewardedInterstitialAds = new ConcurrentHashMap<>();

    @NonNull
    @Override
    public String toString() {
        return "bannerViews: " + bannerAds.size() + ", instances: " + bannerAds.toString() +
                ", interstitialAds: " + interstitialAds.size() + ", instances: " + interstitialAds.toString() +
                ", rewardedAds: " + rewardedAds.size() + ", instances: " + rewardedAds.toString() +
                ", nativeAds: " + nativeAds.size() + ", instances: " + nativeAds.toString() +
                ", rewardedInterstitialAds: " + rewardedInterstitialAds.size() + ", instances: " + rewardedInterstitialAds.toString();
    }

    /**
     * Returns null for a null format or any format outside these five cases, which
     * getResultByObject, releaseAd and getResultByAdUnitId treat as nothing registered.
     */
    public final Map<WeakReference<Object>, T> getAdMap(AdFormat adFormat) {
        if (adFormat == null) return null;
        switch (adFormat) {
            case BANNER:
                return bannerAds;
            case INTERSTITIAL:
                return interstitialAds;
            case REWARDED:
                return rewardedAds;
            case REWARDED_INTERSTITIAL:
                return rewardedInterstitialAds;
            case NATIVE:
                return nativeAds;
        }
        return null;
    }

    /**
     * A null adUnit returns null before the switch, but adFormat is switched on directly, so a
     * null format throws NullPointerException here, unlike getAdMap.
     */
    @Nullable
    public T getAd(AdFormat adFormat, @NonNull Object adUnit) {
        if (adUnit == null) return null;
        switch (adFormat) {
            case BANNER:
                return findByView(bannerAds, adUnit);
            case INTERSTITIAL:
                return findByView(interstitialAds, adUnit);
            case REWARDED:
                return findByView(rewardedAds, adUnit);
            case REWARDED_INTERSTITIAL:
                return findByView(rewardedInterstitialAds, adUnit);
            case NATIVE:
                return findByView(nativeAds, adUnit);
        }
        return null;
    }

    /**
     * Each call wraps adUnit in a new WeakReference, and WeakReference keeps Object's identity
     * equality, so registering the same ad object twice leaves two entries instead of replacing
     * the first; findByView then returns whichever one the iteration meets first.
     */
    public void putAd(AdFormat adFormat, Object adUnit, T ad) {
        switch (adFormat) {
            case BANNER:
                bannerAds.put(new WeakReference<>(adUnit), ad);
                break;
            case INTERSTITIAL:
                interstitialAds.put(new WeakReference<>(adUnit), ad);
                break;
            case REWARDED:
                rewardedAds.put(new WeakReference<>(adUnit), ad);
                break;
            case REWARDED_INTERSTITIAL:
                rewardedInterstitialAds.put(new WeakReference<>(adUnit), ad);
                break;
            case NATIVE:
                nativeAds.put(new WeakReference<>(adUnit), ad);
                break;
        }
    }

    public void removeAd(AdFormat adFormat, @NonNull Object adUnit) {
        if (adUnit == null) return;
        switch (adFormat) {
            case BANNER:
                removeByObject(bannerAds, adUnit);
                break;
            case INTERSTITIAL:
                removeByObject(interstitialAds, adUnit);
                break;
            case REWARDED:
                removeByObject(rewardedAds, adUnit);
                break;
            case REWARDED_INTERSTITIAL:
                removeByObject(rewardedInterstitialAds, adUnit);
                break;
            case NATIVE:
                removeByObject(nativeAds, adUnit);
                break;
        }
    }

    public void removeBannerViews(@NonNull List<ViewGroup> removedViews) {
        for (int i = 0; i < removedViews.size(); i++) {
            removeAd(AdFormat.BANNER, removedViews.get(i));
        }
    }

    /**
     * Linear scan using equals on the live referent; entries whose object was already collected
     * never match, and no match gives null.
     */
    public final T findByView(Map<WeakReference<Object>, T> ads, Object adUnit) {
        for (Map.Entry<WeakReference<Object>, T> entry : ads.entrySet()) {
            if (entry.getKey() != null && entry.getKey().get() != null && entry.getKey().get().equals(adUnit)) {
                return entry.getValue();
            }
        }
        return null;
    }

    public final T findByAdUnitId(Map<WeakReference<Object>, T> ads, String adUnitId) {
        for (Map.Entry<WeakReference<Object>, T> entry : ads.entrySet()) {
            WeakReference<Object> adUnitRef = entry.getKey();
            // adUnitId must be non-null because equals is called on it; the id is compared even
            // for entries whose referent is gone, but those are then rejected by the reference
            // checks.
            boolean validId = adUnitId.equals(entry.getValue().getAdUnitId());
            if (adUnitRef != null && adUnitRef.get() != null && validId) {
                return entry.getValue();
            }
        }
        return null;
    }

    public final void removeByObject(@NonNull Map<WeakReference<Object>, T> ads, @NonNull Object adUnit) {
        WeakReference<Object> adUnitRef = null;
        for (Map.Entry<WeakReference<Object>, T> entry : ads.entrySet()) {
            if (entry.getKey() != null && entry.getKey().get() != null && entry.getKey().get().equals(adUnit)) {
                // The matching handler's release() is called before its entry is dropped. Only the
                // first matching entry is removed.
                entry.getValue().release();
                adUnitRef = entry.getKey();
                break;
            }
        }
        if (adUnitRef != null) {
            // Clearing drops the registry's weak link at once; remove still finds the entry
            // because the key is this same WeakReference instance.
            adUnitRef.clear();
            ads.remove(adUnitRef);
        }
    }

    public void destroyAll() {
        synchronized (AdRegistry.class) {
            destroyMap(bannerAds);
            destroyMap(interstitialAds);
            destroyMap(nativeAds);
            destroyMap(rewardedAds);
            destroyMap(rewardedInterstitialAds);
        }
    }

    /**
     * Calls release() on every handler, then empties the map.
     */
    public final void destroyMap(Map<WeakReference<Object>, T> map) {
        for (Map.Entry<WeakReference<Object>, T> entry : map.entrySet()) {
            entry.getValue().release();
        }
        map.clear();
    }


    /**
     * Unlike destroyMap, this neither calls release nor empties the map: each handler gets destroy
     * and then onDismiss2, and the entries stay registered, so later lookups still find them.
     */
    public final void releaseMap(Map<WeakReference<Object>, T> map) {
        for (Map.Entry<WeakReference<Object>, T> entry : map.entrySet()) {
            entry.getValue().destroy();
            entry.getValue().onDismiss2();
        }
    }

    public void clearAll() {
        synchronized (AdRegistry.class) {
            releaseMap(bannerAds);
            releaseMap(interstitialAds);
            releaseMap(rewardedAds);
            releaseMap(nativeAds);
            releaseMap(rewardedInterstitialAds);
        }
    }

    /**
     * When the format has no map or no live entry equals adUnit, a fresh AdResult with
     * AdStateResult.UNKNOWN is returned instead of null.
     */
    public AdResult getResultByObject(@NonNull Object adUnit, @NonNull AdFormat adFormat) {
        Map<WeakReference<Object>, T> adMap = getAdMap(adFormat);
        if (adMap != null) {
            T ad = findByView(adMap, adUnit);
            if (ad != null) {
                return ad.getLoadResult();
            }
        }
        return new AdResult(AdStateResult.UNKNOWN);
    }

    /**
     * Matches by the handler's own ad unit id rather than the ad object and calls cleanup on the
     * first live match; the entry itself stays in the map.
     */
    public void releaseAd(@NonNull String adUnitId, @NonNull AdFormat adFormat) {
        Map<WeakReference<Object>, T> adMap = getAdMap(adFormat);
        if (adMap != null) {
            T ad = findByAdUnitId(adMap, adUnitId);
            if (ad != null) {
                ad.cleanup();
            }
        }
    }

    /**
     * Same lookup as releaseAd; for example, an id with no live handler in the rewarded map yields
     * AdResult(UNKNOWN).
     */
    public AdResult getResultByAdUnitId(@NonNull String adUnitId, @NonNull AdFormat adFormat) {
        Map<WeakReference<Object>, T> adMap = getAdMap(adFormat);
        if (adMap != null) {
            T ad = findByAdUnitId(adMap, adUnitId);
            if (ad != null) {
                return ad.getLoadResult();
            }
        }
        return new AdResult(AdStateResult.UNKNOWN);
    }

}
