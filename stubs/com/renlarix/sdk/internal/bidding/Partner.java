/* Stand-in for the renlarix ad SDK, which no registry serves (members the APS bidder adapter calls only): the bidding partners. */
package com.renlarix.sdk.internal.bidding;

public enum Partner {
    AMAZON
}
