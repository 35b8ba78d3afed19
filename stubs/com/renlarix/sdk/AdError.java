/* Stand-in for the renlarix ad SDK, which no registry serves (members the APS bidder adapter calls only): an ad error and its message. */
package com.renlarix.sdk;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
