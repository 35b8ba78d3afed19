/* Stand-in for the renlarix ad SDK, which no registry serves (members the APS bidder adapter calls only): the token names the partner, the app and the time, Base64-encoded. */
package com.renlarix.sdk.internal;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class RenlaRixBiddingTokenProvider {
    private RenlaRixBiddingTokenProvider() {
    }

    public static void getToken(RenlaRixBiddingTokenRequest request, Context context, TokenGeneratorListener listener) {
        if (context == null) {
            listener.onTokenGenerationFailed("No context");
            return;
        }
        String token = "partner=" + request.getPartner() + ";app=" + context.getPackageName() + ";ts=" + System.currentTimeMillis();
        listener.onTokenGenerated(Base64.encodeToString(token.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
    }
}
