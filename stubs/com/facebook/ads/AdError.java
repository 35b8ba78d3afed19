// Stand-in for Meta Audience Network SDK's AdError (only the members this tree calls).
package com.facebook.ads;

public class AdError {
}
