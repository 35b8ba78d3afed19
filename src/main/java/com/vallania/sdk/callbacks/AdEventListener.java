package com.vallania.sdk.callbacks;

import android.view.View;

import com.vallania.sdk.base.common.MaticooIds;
import com.vallania.sdk.flow.model.ComponentError;

/**
 * A banner's callbacks: the loaded banner view, show failures and leaving the app.
 */
public interface AdEventListener extends AdCallback {
    /**
     * This reports a loaded banner together with its view.
     */
    void onAdComplete(MaticooIds ids, View bannerView);

    void onShowError(MaticooIds ids, ComponentError error);

    void onLeaveApp(MaticooIds ids);
}
