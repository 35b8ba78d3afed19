// Stand-in for InMobi SDK's InMobiAdRequestStatus (only the members this tree calls).
package com.inmobi.ads;

public class InMobiAdRequestStatus {
}
