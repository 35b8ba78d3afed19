// Stand-in for Pangle SDK's AdSlot (only the members this tree calls).
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    private final String bidAdm;

    public AdSlot(String bidAdm) {
        this.bidAdm = bidAdm;
    }

    public String getBidAdm() {
        return bidAdm;
    }
}
