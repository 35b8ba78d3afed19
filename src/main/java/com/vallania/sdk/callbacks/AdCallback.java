package com.vallania.sdk.callbacks;

import com.vallania.sdk.base.common.MaticooIds;
import com.vallania.sdk.flow.model.ComponentError;

/**
 * What an app hears from one of its ads.
 */
public interface AdCallback {
    /**
     * Every callback carries the ids of the ad it concerns.
     */
    void onAdError(MaticooIds ids, ComponentError error);

    void onAdClick(MaticooIds ids);

    void onAdShow(MaticooIds ids);

    void onAdClose(MaticooIds ids);
}
