// Stand-in for Prebid Mobile SDK's BaseNetworkTask (only the members this tree calls).
package org.prebid.mobile.rendering.networking;

public class BaseNetworkTask {
    private final String responseString;

    public BaseNetworkTask(String responseString) {
        this.responseString = responseString;
    }

    public String getResponseString() {
        return responseString;
    }
}
