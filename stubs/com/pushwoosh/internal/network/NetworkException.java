// Stand-in for the Pushwoosh push SDK: a request to the push server failed.
package com.pushwoosh.internal.network;

import com.pushwoosh.exception.PushwooshException;

public class NetworkException extends PushwooshException {
    public NetworkException(String message) {
        super(message);
    }
}
