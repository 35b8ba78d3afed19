package com.vallania.sdk.callbacks;

import com.vallania.sdk.base.common.MaticooIds;
import com.vallania.sdk.flow.model.ComponentError;

/**
 * A full-screen ad's callbacks, with show failures.
 */
public interface AdCallback2 extends AdCallback {
    void onShowError(MaticooIds ids, ComponentError error);
}
