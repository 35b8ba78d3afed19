/*
 * Collects the publisher's settings in a mutable Builder and freezes them into an
 * AHSdkConfiguration when build() runs. The constructor copies each Builder collection into a new
 * list or map before wrapping it unmodifiable, so later Builder calls never reach a configuration
 * already built. An empty detection list becomes every AdSdk value. The Builder's list setters
 * append and its map setters replace by key, and all of them return the Builder so calls chain.
 */
package com.mibefen.sdk.configuration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The publisher's settings for the SDK, made with its Builder and handed to MibeFen.initialize. */
public class AHSdkConfiguration {
    private final boolean enabled;
    private final boolean autoMute;
    private final boolean apsEnabled;
    @Nullable
    private final Debug debug;
    @NonNull
    private final List<AdFormat> adFormats;
    @NonNull
    private final Map<AdFormat, TimeLimitConfig> timeLimitConfigs;
    @NonNull
    private final Map<AdSdk, Map<AdFormat, List<String>>> sdksAdapters;
    @NonNull
    private final List<AdSdk> detectionConfigAdSdksList;
    @NonNull
    private final List<String> ignoredPlacementIds;
    @NonNull
    private final List<String> blockedIds;

    /**
     * Builders reach this only through build(), so every instance comes from a Builder's state at
     * that moment.
     */
    private AHSdkConfiguration(Builder builder) {
        enabled = builder.enabled;
        autoMute = builder.autoMute;
        apsEnabled = builder.apsEnabled;
        debug = builder.debug;
        // Copying before wrapping matters: an unmodifiable view of the Builder's own list would
        // still show an adFormats(...) call made after build().
        adFormats = Collections.unmodifiableList(new ArrayList<>(builder.adFormats));
        timeLimitConfigs = Collections.unmodifiableMap(new HashMap<>(builder.timeLimitConfigs));
        // Only the outer map is copied; the per-format maps and their lists are the ones handed to
        // sdkAdapters, so changes to those still show through.
        sdksAdapters = Collections.unmodifiableMap(new HashMap<>(builder.sdksAdapters));
        // A publisher that names no networks to detect has every network detected.
        detectionConfigAdSdksList = Collections.unmodifiableList(new ArrayList<>(builder.detectionConfigAdSdksList.isEmpty()
                ? Arrays.asList(AdSdk.values()) : builder.detectionConfigAdSdksList));
        ignoredPlacementIds = Collections.unmodifiableList(new ArrayList<>(builder.ignoredPlacementIds));
        blockedIds = Collections.unmodifiableList(new ArrayList<>(builder.blockedIds));
    }

    public boolean isEnabled() { return enabled; }
    public boolean isAutoMute() { return autoMute; }
    public boolean isApsEnabled() { return apsEnabled; }
    /**
     * Null when debug was never set or was set to null.
     */
    @Nullable public Debug getDebug() { return debug; }
    /** The full-screen formats the publisher controls itself (no time limit from the SDK). */
    @NonNull public List<AdFormat> getAdFormats() { return adFormats; }
    @NonNull public Map<AdFormat, TimeLimitConfig> getTimeLimitConfigs() { return timeLimitConfigs; }
    @NonNull public Map<AdSdk, Map<AdFormat, List<String>>> getSdksAdapters() { return sdksAdapters; }
    @NonNull public List<AdSdk> getDetectionConfigAdSdksList() { return detectionConfigAdSdksList; }
    @NonNull public List<String> getIgnoredPlacementIds() { return ignoredPlacementIds; }
    @NonNull public List<String> getBlockedIds() { return blockedIds; }

    /** Debug settings: debug mode and the domains to block while debugging. */
    public static class Debug {
        private final boolean debug;
        @NonNull
        private final List<String> blockDomains;

        /**
         * The list is kept as given, not copied, so later changes the caller makes to it show
         * through getBlockDomains.
         */
        public Debug(boolean debug, @NonNull List<String> blockDomains) {
            this.debug = debug;
            this.blockDomains = blockDomains;
        }

        public boolean isDebug() { return debug; }
        @NonNull public List<String> getBlockDomains() { return blockDomains; }
    }

    public static class Builder {
        /**
         * Enabled unless enable(false) is called; autoMute and apsEnabled start false.
         */
        private boolean enabled = true;
        private boolean autoMute;
        private boolean apsEnabled;
        @Nullable
        private Debug debug;
        private final List<AdFormat> adFormats = new ArrayList<>();
        private final Map<AdFormat, TimeLimitConfig> timeLimitConfigs = new HashMap<>();
        private final Map<AdSdk, Map<AdFormat, List<String>>> sdksAdapters = new HashMap<>();
        private final List<AdSdk> detectionConfigAdSdksList = new ArrayList<>();
        private final List<String> ignoredPlacementIds = new ArrayList<>();
        private final List<String> blockedIds = new ArrayList<>();

        public Builder enable(boolean enabled) { this.enabled = enabled; return this; }
        public Builder autoMute(boolean autoMute) { this.autoMute = autoMute; return this; }
        public Builder apsEnabled(boolean apsEnabled) { this.apsEnabled = apsEnabled; return this; }
        public Builder debug(@Nullable Debug debug) { this.debug = debug; return this; }
        /**
         * Appends, so repeated calls add up and duplicates stay: [BANNER] then [BANNER] gives two
         * entries.
         */
        public Builder adFormats(@NonNull List<AdFormat> formats) { adFormats.addAll(formats); return this; }
        /**
         * Keyed by the config's own format, so a second config for the same format replaces the
         * first.
         */
        public Builder timeLimit(@NonNull TimeLimitConfig config) { timeLimitConfigs.put(config.getAdFormat(), config); return this; }
        /**
         * Replaces any adapters set earlier for the same SDK instead of merging the per-format
         * maps.
         */
        public Builder sdkAdapters(@NonNull AdSdk adSdk, @NonNull Map<AdFormat, List<String>> adapters) { sdksAdapters.put(adSdk, adapters); return this; }
        /**
         * An empty list here, or no call at all, leaves the built configuration detecting every
         * AdSdk value, NONE and CUSTOM included.
         */
        public Builder detectionConfigAdSdks(@NonNull List<AdSdk> sdks) { detectionConfigAdSdksList.addAll(sdks); return this; }
        public Builder ignoredPlacementIds(@NonNull List<String> ids) { ignoredPlacementIds.addAll(ids); return this; }
        public Builder blockedIds(@NonNull List<String> ids) { blockedIds.addAll(ids); return this; }

        /**
         * Each call builds a new configuration from the current state; the Builder can go on being
         * changed and reused, and earlier results keep their own copies.
         */
        @NonNull
        public AHSdkConfiguration build() {
            return new AHSdkConfiguration(this);
        }
    }
}
