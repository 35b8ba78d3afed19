package com.vallania.sdk.mobileads.controller;

import com.vallania.sdk.base.common.AdFormat;
import com.vallania.sdk.base.common.MaticooIds;
import com.vallania.sdk.mobileads.adflow.AdModel;

/**
 * One ad unit of an app: its model, the ids the app hears back and its ad type.
 */
public abstract class AdController {
    public final AdModel adModel;
    public final MaticooIds unitIds;
    public final String adType;
    public volatile String bidToken;

    public AdController(int type, String adUnitId) {
        adModel = new AdModel(adUnitId, type);
        unitIds = new MaticooIds(adUnitId);
        // The type must be one AdFormat.fromValue accepts. The ad type string is that enum's name
        // in lower case.
        adType = AdFormat.fromValue(type).name().toLowerCase();
        // This abstract call runs inside the constructor, before a subclass's field initializers
        // have run.
        initSdkIfNeeded();
    }

    public abstract void initSdkIfNeeded();

    public abstract void onInitialized();

    public abstract void release();
}
