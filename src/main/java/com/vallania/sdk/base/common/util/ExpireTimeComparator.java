/*
 * Orders AdResponse objects by getValidTime, largest first, and logs both values on each
 * comparison.
 */
package com.vallania.sdk.base.common.util;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.common.logging.VallaniaLog.AdLogEvent;
import com.vallania.sdk.base.network.AdResponse;

import java.util.Comparator;

public final class ExpireTimeComparator implements Comparator {


    @Override
    public final int compare(Object obj1, Object obj2) {
        // The raw Comparator casts both arguments, so anything other than an AdResponse throws
        // ClassCastException.
        AdResponse r1 = (AdResponse) obj1;
        AdResponse r2 = (AdResponse) obj2;
        double score1 = r1.getValidTime();
        double score2 = r2.getValidTime();
        VallaniaLog.log(AdLogEvent.CUSTOM, "sortExpireTime, resp1 = " + r1.getId() + "  score1 = " + score1);
        VallaniaLog.log(AdLogEvent.CUSTOM, "sortExpireTime, resp2 = " + r2.getId() + "  score2 = " + score2);

        // The comparison is reversed: valid times 100 and 200 return 1, so the ad with 200 sorts
        // first. Equal times return 0.
        if (score1 < score2)
            return 1;
        else if (score1 > score2)
            return -1;
        else
            return 0;
    }
}
