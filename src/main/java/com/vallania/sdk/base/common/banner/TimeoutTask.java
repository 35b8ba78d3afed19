package com.vallania.sdk.base.common.banner;

import com.vallania.sdk.flow.model.ComponentError;

// Reports the ready timeout error once when the delayed task fires.
public final class TimeoutTask implements Runnable {
    public final BannerAd2 owner;

    public TimeoutTask(BannerAd2 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // compareAndSet lets only the first run report, so a repeated post cannot raise a second
        // timeout error.
        if (this.owner.timedOut.compareAndSet(false, true)) {
            ComponentError error = new ComponentError(40002);
            this.owner.notifyError(error);
        }
    }
}
