// Stand-in for Unity Ads SDK's BannerErrorInfo (only the members this tree calls).
package com.unity3d.services.banners;

public class BannerErrorInfo {
}
