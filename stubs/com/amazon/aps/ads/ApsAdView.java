/* Stand-in for the Amazon APS SDK, which no registry serves (members the renlarix bidder adapter and the ad-quality Amazon banner wrapper call only): the host's view slot, holding the bidder's view weakly, and the id of the bid it shows. */
package com.amazon.aps.ads;

import java.lang.ref.WeakReference;

public class ApsAdView {
    private WeakReference<?> viewWeakReference;
    private String bidId;

    public void setViewWeakReference(WeakReference<?> viewWeakReference) {
        this.viewWeakReference = viewWeakReference;
    }

    public Object getView() {
        return viewWeakReference == null ? null : viewWeakReference.get();
    }

    public String getBidId() {
        return bidId;
    }
}
