// Stand-in for BidMachine SDK's BidMachine (only the members this tree calls).
package io.bidmachine;

public class BidMachine {
    public static final String VERSION = "3.0.1";
}
