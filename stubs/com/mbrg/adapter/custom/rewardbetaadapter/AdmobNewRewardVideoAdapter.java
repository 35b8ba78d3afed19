// Stand-in for Mintegral AdMob custom adapter SDK's AdmobNewRewardVideoAdapter (only the members this tree calls).
package com.mbrg.adapter.custom.rewardbetaadapter;

public class AdmobNewRewardVideoAdapter {
}
