package com.vallania.sdk.track;

import android.content.Context;

import com.vallania.sdk.track.db.TrackDao;

/**
 * Where tracking events wait until the server has them.
 */
public final class TrackStore {
    public Context context;
    /**
     * Null until set; TrackApi checks it before deleting a delivered event.
     */
    public TrackDao trackDao;
}
