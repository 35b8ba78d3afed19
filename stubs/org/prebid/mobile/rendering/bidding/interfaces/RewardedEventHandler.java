// Stand-in for Prebid Mobile SDK's RewardedEventHandler (only the members this tree calls).
package org.prebid.mobile.rendering.bidding.interfaces;

public interface RewardedEventHandler {
}
