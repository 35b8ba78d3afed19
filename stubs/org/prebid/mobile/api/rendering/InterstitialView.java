// Stand-in for Prebid Mobile SDK's InterstitialView (only the members this tree calls).
package org.prebid.mobile.api.rendering;

public class InterstitialView {
}
