/* Stand-in for the Amazon APS SDK, which no registry serves (members the renlarix bidder adapter calls only): the host's view slot, holding the bidder's view weakly. */
package com.amazon.aps.ads;

import java.lang.ref.WeakReference;

public class ApsAdView {
    private WeakReference<?> viewWeakReference;

    public void setViewWeakReference(WeakReference<?> viewWeakReference) {
        this.viewWeakReference = viewWeakReference;
    }

    public Object getView() {
        return viewWeakReference == null ? null : viewWeakReference.get();
    }
}
