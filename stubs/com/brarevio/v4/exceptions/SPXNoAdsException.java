// Stand-in for the SpotX ad SDK (com.brarevio): the ad server had no ads for the request.
package com.brarevio.v4.exceptions;

public class SPXNoAdsException extends SPXException {
    public SPXNoAdsException(String message) {
        super(message);
    }
}
