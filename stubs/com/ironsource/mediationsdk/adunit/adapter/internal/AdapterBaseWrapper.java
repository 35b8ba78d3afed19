// Stand-in for ironSource SDK's AdapterBaseWrapper (only the members this tree calls).
package com.ironsource.mediationsdk.adunit.adapter.internal;

public class AdapterBaseWrapper {
    private final Object adapterBaseInterface;

    public AdapterBaseWrapper(Object adapterBaseInterface) {
        this.adapterBaseInterface = adapterBaseInterface;
    }

    public Object getAdapterBaseInterface() {
        return adapterBaseInterface;
    }
}
