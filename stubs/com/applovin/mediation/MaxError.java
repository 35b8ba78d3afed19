// Stand-in for AppLovin MAX SDK's MaxError (only the members this tree calls).
package com.applovin.mediation;

public class MaxError {
}
