// Stand-in for BidMachine SDK's Ad (only the members this tree calls).
package com.explorestack.protobuf.adcom;

public class Ad {
}
