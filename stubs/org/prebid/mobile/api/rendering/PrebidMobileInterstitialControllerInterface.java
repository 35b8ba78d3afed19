// Stand-in for Prebid Mobile SDK's PrebidMobileInterstitialControllerInterface (only the members this tree calls).
package org.prebid.mobile.api.rendering;

public interface PrebidMobileInterstitialControllerInterface {
}
