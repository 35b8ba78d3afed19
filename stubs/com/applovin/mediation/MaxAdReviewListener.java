// Stand-in for AppLovin MAX SDK's MaxAdReviewListener (only the members this tree calls).
package com.applovin.mediation;

public interface MaxAdReviewListener {
}
