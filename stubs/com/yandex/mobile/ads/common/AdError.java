// Stand-in for Yandex Mobile Ads SDK's AdError (only the members this tree calls).
package com.yandex.mobile.ads.common;

public class AdError {
}
