/*
 * Holds a banner's rendered and completed flags behind one read/write lock. BannerAd2 reads both
 * under the read lock in canShow and changes them through these setters under the write lock.
 */
package com.vallania.sdk.base.common.banner;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class AdFlags {
    public boolean rendered;
    public boolean completed;
    /**
     * Shared with BannerAd2, which takes the read lock directly rather than going through a
     * getter.
     */
    public final ReentrantReadWriteLock stateLock;

    public AdFlags() {
        this.rendered = false;
        this.completed = false;
        this.stateLock = new ReentrantReadWriteLock();
    }

    /** The page finished loading (or started again, when false). */
    public final void setFinished(boolean finished) {
        this.stateLock.writeLock().lock();
        try {
            this.completed = finished;
        } finally {
            this.stateLock.writeLock().unlock();
        }
    }

    public final void setRendered(boolean rendered) {
        this.stateLock.writeLock().lock();

        try {
            this.rendered = rendered;
        } finally {
            this.stateLock.writeLock().unlock();
        }

    }
}
