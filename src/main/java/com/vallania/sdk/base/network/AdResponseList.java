package com.vallania.sdk.base.network;

import java.util.Iterator;
import java.util.List;

/**
 * The ads of one /ad answer, handed out in order, and the URL of the next page.
 */
public final class AdResponseList {
    public final Iterator<AdResponse> iterator;
    public final String nextUrl;

    public AdResponseList(List<AdResponse> ads, String nextUrl) {
        // Only the iterator is kept: each ad is handed out once and the list cannot be rewound.
        this.iterator = ads.iterator();
        this.nextUrl = nextUrl;
    }

    public boolean hasNext() {
        return iterator.hasNext();
    }
}
