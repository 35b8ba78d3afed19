package com.vallania.sdk.base.network.bean;

/**
 * An ad's disclaimer: a title and its text.
 */
public final class Disclaimer {
    public final String title;
    public final String content;

    /**
     * Both values are kept as given. Null is not rejected.
     */
    public Disclaimer(String title, String content) {
        this.title = title;
        this.content = content;
    }
}
