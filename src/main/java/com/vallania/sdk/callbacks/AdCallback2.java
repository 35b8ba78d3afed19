package com.vallania.sdk.callbacks;

import com.vallania.sdk.base.common.MaticooIds;
import com.vallania.sdk.flow.model.ComponentError;

/**
 * A full-screen ad's callbacks: loaded, show failures, the video's end, the reward and the end card.
 */
public interface AdCallback2 extends AdCallback {
    void onAdLoaded(MaticooIds ids);

    /**
     * This is kept apart from onAdError so a failed show is told from a failed load.
     */
    void onShowError(MaticooIds ids, ComponentError error);

    void onVideoComplete(MaticooIds ids);

    void onReward(MaticooIds ids);

    void onEndCardShow(MaticooIds ids);
}
