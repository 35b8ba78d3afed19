// Stand-in for Moloco SDK's FullscreenAd (only the members this tree calls).
package com.moloco.sdk.publisher;

public interface FullscreenAd {
}
