// Stand-in for Mintegral SDK's MBridgeIds (only the members this tree calls).
package com.mbridge.msdk.out;

public class MBridgeIds {
}
