package com.mibefen.sdk.adapter;

import androidx.annotation.NonNull;

import com.mibefen.sdk.engine.AdSdk;

import java.util.Map;

import p.haeg.adnetwork.AdapterVersionInfo;

/** Told which ad network adapters do not match the supported SDK versions. */
public interface AdapterMismatchListener {
    /**
     * Keyed by ad SDK, each with its adapter version info.
     */
    void onAdapterMismatchDone(@NonNull Map<AdSdk, AdapterVersionInfo> mismatchedAdapters);
}
