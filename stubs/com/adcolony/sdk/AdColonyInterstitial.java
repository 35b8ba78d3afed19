// Stand-in for AdColony SDK's AdColonyInterstitial (only the members this tree calls).
package com.adcolony.sdk;

public class AdColonyInterstitial {
}
