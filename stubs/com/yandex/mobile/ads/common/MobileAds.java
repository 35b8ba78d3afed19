// Stand-in for Yandex Mobile Ads SDK's MobileAds, its entry point; the ad-quality SDK only checks that the class is present.
package com.yandex.mobile.ads.common;

public class MobileAds {
}
