// Stand-in for Chartboost SDK's Ad (only the members this tree calls).
package com.chartboost.sdk.ads;

public interface Ad {
}
