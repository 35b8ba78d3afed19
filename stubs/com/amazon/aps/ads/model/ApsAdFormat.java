/* Stand-in for the Amazon APS SDK, which no registry serves (members the renlarix bidder adapter calls only): the ad formats. */
package com.amazon.aps.ads.model;

public enum ApsAdFormat {
    BANNER, MREC, LEADERBOARD, BANNER_SMART
}
