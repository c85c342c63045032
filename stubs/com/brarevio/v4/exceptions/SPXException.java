// Stand-in for the SpotX ad SDK (com.brarevio): the SDK's base exception.
package com.brarevio.v4.exceptions;

public class SPXException extends Exception {
    public SPXException(String message) {
        super(message);
    }
}
