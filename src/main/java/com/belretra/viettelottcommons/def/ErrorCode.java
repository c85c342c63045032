/*
 * Integer state codes for a network failure, empty data or no campaign program.
 */
package com.belretra.viettelottcommons.def;

public class ErrorCode {
    public static final int STATE_NETWORK_ERROR = 0;
    public static final int STATE_NO_DATA = 1;
    public static final int STATE_NO_CAMPAIGN_PROGRAM = 2;
}
