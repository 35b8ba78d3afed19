package com.mibefen.sdk.engine.listeners;

import android.app.Activity;
import android.app.Dialog;

import androidx.annotation.NonNull;

import com.mibefen.sdk.engine.AdSdk;

/** Told in which activity or dialog a rewarded ad is shown. */
public interface AHRewardedAdDisplayListener {
    /**
     * There are two callbacks because a rewarded ad may be shown in an activity or in a dialog.
     */
    void onRewardedAdDisplayedByActivity(@NonNull Activity activity, @NonNull AdSdk adNetwork, @NonNull String adUnitId);

    void onRewardedAdDisplayedByDialog(@NonNull Dialog dialog, @NonNull AdSdk adNetwork, @NonNull String adUnitId);
}
