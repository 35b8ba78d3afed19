// Stand-in for Vungle SDK's VungleAds, its entry point; the ad-quality SDK only checks that the class is present.
package com.vungle.ads;

public class VungleAds {
}
