// Stand-in for the Pushwoosh push SDK: the SDK's base exception.
package com.pushwoosh.exception;

public class PushwooshException extends Exception {
    public PushwooshException(String message) {
        super(message);
    }
}
