/* Stand-in for the renlarix ad SDK, which no registry serves (members the APS bidder adapter calls only). */
package com.renlarix.sdk.internal;

public interface TokenGeneratorListener {
    void onTokenGenerated(String token);

    void onTokenGenerationFailed(String message);
}
