// Stand-in for Fyber FairBid SDK's ImpressionData (only the members this tree calls).
package com.fyber.fairbid.ads;

public class ImpressionData {
}
