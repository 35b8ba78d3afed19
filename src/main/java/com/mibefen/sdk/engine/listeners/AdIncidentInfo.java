/*
 * Carries one ad's incident to listeners. The block and report reasons and the two user-defined
 * strings are fixed by the constructor. The view, format, network, unit id, creative id and the
 * reload flag can be changed afterwards. The reason arrays are stored and returned as given, with
 * no copy, so a change to one is seen by every holder of this object.
 */
package com.mibefen.sdk.engine.listeners;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdFormat;

import java.util.Arrays;

/** What AHIncident (and AHAnalyzeListener) is told about an ad that was blocked or reported. */
public class AdIncidentInfo {
    @Nullable
    private Object view;
    @Nullable
    private AdFormat adFormat;
    @Nullable
    private AdSdk adNetwork;
    @Nullable
    private String unitId;
    @Nullable
    private String creativeId;
    @NonNull
    private final AdBlockReason[] blockReasons;
    @NonNull
    private final AdBlockReason[] reportReasons;
    /**
     * This is the only constructor value that is not final; setShouldLoadNewAd can change it
     * later.
     */
    private boolean shouldLoadNewAd;
    @Nullable
    private final String userDefineApp;
    @Nullable
    private final String userDefineDomain;

    /**
     * No reasons at all means empty arrays, not null ones, so callers can loop over the reasons
     * without a null check. The reload flag is false and both user-defined strings are null.
     */
    public AdIncidentInfo() {
        this(new AdBlockReason[0], new AdBlockReason[0], false, null, null);
    }

    public AdIncidentInfo(@NonNull AdBlockReason[] blockReasons, @NonNull AdBlockReason[] reportReasons, boolean shouldLoadNewAd,
                          @Nullable String userDefineApp, @Nullable String userDefineDomain) {
        // The arrays are kept as passed, with no check for null or copy.
        this.blockReasons = blockReasons;
        this.reportReasons = reportReasons;
        this.shouldLoadNewAd = shouldLoadNewAd;
        this.userDefineApp = userDefineApp;
        this.userDefineDomain = userDefineDomain;
    }

    @Nullable public Object getView() { return view; }
    public void setView(@Nullable Object view) { this.view = view; }
    @Nullable public AdFormat getAdFormat() { return adFormat; }
    public void setAdFormat(@Nullable AdFormat adFormat) { this.adFormat = adFormat; }
    @Nullable public AdSdk getAdNetwork() { return adNetwork; }
    public void setAdNetwork(@Nullable AdSdk adNetwork) { this.adNetwork = adNetwork; }
    @Nullable public String getUnitId() { return unitId; }
    public void setUnitId(@Nullable String unitId) { this.unitId = unitId; }
    @Nullable public String getCreativeId() { return creativeId; }
    public void setCreativeId(@Nullable String creativeId) { this.creativeId = creativeId; }
    @NonNull public AdBlockReason[] getBlockReasons() { return blockReasons; }
    @NonNull public AdBlockReason[] getReportReasons() { return reportReasons; }
    public boolean getShouldLoadNewAd() { return shouldLoadNewAd; }
    public void setShouldLoadNewAd(boolean shouldLoadNewAd) { this.shouldLoadNewAd = shouldLoadNewAd; }
    @Nullable public String getUserDefineApp() { return userDefineApp; }
    @Nullable public String getUserDefineDomain() { return userDefineDomain; }

    @NonNull
    @Override
    public String toString() {
        // The view and both user-defined strings are left out. Arrays.toString prints each reason
        // list, and an empty one prints as [].
        return "AdIncidentInfo{adFormat=" + adFormat + ", adNetwork=" + adNetwork + ", unitId=" + unitId + ", creativeId=" + creativeId
                + ", blockReasons=" + Arrays.toString(blockReasons) + ", reportReasons=" + Arrays.toString(reportReasons)
                + ", shouldLoadNewAd=" + shouldLoadNewAd + "}";
    }
}
