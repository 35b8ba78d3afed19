// Stand-in for BidMachine SDK's CreativeFormat (only the members this tree calls).
package io.bidmachine;

public enum CreativeFormat {
    Video
}
