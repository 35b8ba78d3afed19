// Stand-in for Vungle SDK's AdInternal (only the members this tree calls).
package com.vungle.ads.internal;

import com.vungle.ads.internal.model.AdPayload;

public class AdInternal {
    private final AdPayload advertisement;

    public AdInternal(AdPayload advertisement) {
        this.advertisement = advertisement;
    }

    public AdPayload getAdvertisement() {
        return advertisement;
    }
}
