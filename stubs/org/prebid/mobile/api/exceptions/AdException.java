// Stand-in for Prebid Mobile SDK's AdException (only the members this tree calls).
package org.prebid.mobile.api.exceptions;

public class AdException extends Exception {
    private final String type;

    public AdException(String type, String message) {
        super(message);
        this.type = type;
    }
}
