package com.mibefen.sdk.engine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashSet;
import java.util.Set;

/** The SDK's verdict on one ad: its state, the block and report reasons, and the user-defined app/domain. */
public class AdResult {
    /**
     * Insertion-ordered sets keep each reason once, in the order first added. Merges and toString
     * list them that way.
     */
    @NonNull
    public final Set<AdBlockReason> blockReasons = new LinkedHashSet<>();
    @NonNull
    public final Set<AdBlockReason> reportReasons = new LinkedHashSet<>();
    @Nullable
    public String userDefineApp;
    @Nullable
    public String userDefineDomain;
    @NonNull
    private AdStateResult adStateResult;

    public AdResult() {
        this(AdStateResult.UNKNOWN);
    }

    public AdResult(@NonNull AdStateResult adStateResult) {
        this.adStateResult = adStateResult;
    }

    @NonNull
    public AdStateResult getAdStateResult() {
        return adStateResult;
    }

    /** The state only moves up (UNKNOWN, VERIFIED, REPORTED, BLOCKED); a lighter state is ignored. */
    public void changeAdStateIfNeeded(@Nullable AdStateResult newState) {
        // This depends on AdStateResult's declaration order: reordering that enum changes which
        // state wins. A null state keeps the current one.
        if (newState != null && newState.ordinal() > adStateResult.ordinal()) {
            adStateResult = newState;
        }
    }

    /** Takes in another result's state, reasons and user-defined values; returns this. */
    @NonNull
    public AdResult merge(@Nullable AdResult other) {
        // Merging null or this result itself changes nothing.
        if (other == null || other == this) return this;
        changeAdStateIfNeeded(other.adStateResult);
        blockReasons.addAll(other.blockReasons);
        reportReasons.addAll(other.reportReasons);
        // A null or empty user-defined value never overwrites one already set; a non-empty one
        // replaces it.
        if (other.userDefineApp != null && !other.userDefineApp.isEmpty()) userDefineApp = other.userDefineApp;
        if (other.userDefineDomain != null && !other.userDefineDomain.isEmpty()) userDefineDomain = other.userDefineDomain;
        return this;
    }

    /**
     * Leaves this object as a newly built UNKNOWN result would be.
     */
    public void releaseResources() {
        blockReasons.clear();
        reportReasons.clear();
        userDefineApp = null;
        userDefineDomain = null;
        adStateResult = AdStateResult.UNKNOWN;
    }

    @NonNull
    @Override
    public String toString() {
        return "AdResult{state=" + adStateResult + ", blockReasons=" + blockReasons + ", reportReasons=" + reportReasons + "}";
    }
}
