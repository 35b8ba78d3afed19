package com.vallania.sdk.flow.model;

import java.util.HashMap;

/**
 * An event a shown ad raises, with its parameters and who hears its results.
 */
public final class ComponentEvent {
    public String name;
    /**
     * A final map filled in place. It is a HashMap, so fill it from one thread.
     */
    public final HashMap<String, Object> params = new HashMap<>();
    public ComponentCallback callback;
}
