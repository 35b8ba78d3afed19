// Stand-in for Fyber Marketplace SDK's InneractiveAdSpot (only the members this tree calls).
package com.fyber.inneractive.sdk.external;

public class InneractiveAdSpot {
}
