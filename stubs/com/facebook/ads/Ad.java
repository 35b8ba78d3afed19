// Stand-in for Meta Audience Network SDK's Ad (only the members this tree calls).
package com.facebook.ads;

public interface Ad {
}
