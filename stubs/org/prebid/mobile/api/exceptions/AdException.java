// Stand-in for Prebid's AdException: only what this SDK calls.
package org.prebid.mobile.api.exceptions;

public class AdException extends Exception {

    private final String type;

    public AdException(String type, String message) {
        super(message);
        this.type = type;
    }
}
