// Stand-in for the Facebook SDK (core): an error from the SDK or from Facebook's servers.
package com.facebook;

public class FacebookException extends RuntimeException {
    private final int errorCode;

    public FacebookException(String message) {
        this(0, message);
    }

    /** An error answered by the server, with its Facebook error code. */
    public FacebookException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return errorCode == 0 ? super.toString()
                : "{FacebookException: facebookErrorCode: " + errorCode + ", message: " + getMessage() + "}";
    }
}
