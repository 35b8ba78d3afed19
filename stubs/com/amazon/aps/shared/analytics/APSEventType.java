/* Stand-in for the Amazon APS SDK, which no registry serves (members the renlarix bidder adapter calls only). */
package com.amazon.aps.shared.analytics;

public enum APSEventType {
    EXCEPTION
}
