package com.mibefen.sdk.engine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * The ad SDKs (mediations and ad networks) the SDK knows. The id is the number the config server
 * uses for each SDK; the lower-case name is its key in the config JSON.
 */
public enum AdSdk {
    /**
     * NONE (-1) is returned for any unmatched id or name. No other SDK uses -1.
     */
    NONE(-1, "None"),
    ADMOB(1, "AdMob"),
    GAM(2, "GAM"),
    MAX(3, "MAX"),
    IRONSOURCE(4, "IronSource"),
    LEVELPLAY(5, "LevelPlay"),
    APPLOVIN(6, "AppLovin"),
    FACEBOOK(7, "Facebook"),
    UNITY(8, "Unity"),
    VUNGLE(9, "Vungle"),
    ADCOLONY(10, "AdColony"),
    CHARTBOOST(11, "Chartboost"),
    INMOBI(12, "InMobi"),
    PANGLE(13, "Pangle"),
    MINTEGRAL(14, "Mintegral"),
    FYBER(15, "Fyber"),
    MYTARGET(16, "MyTarget"),
    YANDEX(17, "Yandex"),
    BIGO_ADS(18, "Bigo_Ads"),
    BID_MACHINE(19, "Bid_Machine"),
    MOLOCO(20, "Moloco"),
    PREBID(21, "Prebid"),
    OPEN_WRAP_DFP(22, "Open_Wrap_DFP"),
    AMAZON(23, "Amazon"),
    NIMBUS(24, "Nimbus"),
    GRAVITE(25, "Gravite"),
    ADMOST(26, "AdMost"),
    MESON(27, "Meson"),
    XMEDIATOR(28, "XMediator"),
    APPODEAL(29, "Appodeal"),
    CUSTOM(30, "Custom"),
    HYBID(31, "HyBid"),
    SMAATO(32, "Smaato"),
    TAPJOY(33, "Tapjoy");

    /**
     * The ids must stay unique, because the lookups return the first match.
     */
    private final int id;
    private final String displayName;

    AdSdk(int id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public int getId() {
        return id;
    }

    @NonNull
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Returns the display name, not the constant name; for example, BIGO_ADS gives "Bigo_Ads".
     */
    @NonNull
    public String getName() {
        return displayName;
    }

    /**
     * Also the display name, the same as getName and getDisplayName.
     */
    @NonNull
    public String getAdSdkName() {
        return displayName;
    }

    @NonNull
    public String getLowerCaseName() {
        // Locale.ROOT keeps the key the same in every device locale; for example, "IronSource"
        // always becomes "ironsource".
        return displayName.toLowerCase(Locale.ROOT);
    }

    /** The SDK with this id, NONE for null or an unknown id. */
    @NonNull
    public static AdSdk valueFrom(@Nullable Integer id) {
        if (id != null) {
            for (AdSdk sdk : values()) {
                // The Integer is unboxed for the comparison; null was ruled out above.
                if (sdk.id == id) return sdk;
            }
        }
        return NONE;
    }

    /** The SDK with this name (either case, display or constant name), NONE if none matches. */
    @NonNull
    public static AdSdk valueFrom(@Nullable String name) {
        if (name != null) {
            for (AdSdk sdk : values()) {
                // Both "Bid_Machine" and "bid_machine" match BID_MACHINE. Any other spelling, such
                // as one with a space, gives NONE.
                if (sdk.displayName.equalsIgnoreCase(name) || sdk.name().equalsIgnoreCase(name)) return sdk;
            }
        }
        return NONE;
    }

    @NonNull
    public static AdSdk[] valueFrom(@NonNull int[] ids) {
        // Same length and order as ids, with NONE for each unknown id, never null.
        AdSdk[] sdks = new AdSdk[ids.length];
        for (int i = 0; i < ids.length; i++) sdks[i] = valueFrom(ids[i]);
        return sdks;
    }
}
