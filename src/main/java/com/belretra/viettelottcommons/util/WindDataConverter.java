package com.belretra.viettelottcommons.util;

/**
 * Date formats of the server's data and of the purchase screens.
 */
public class WindDataConverter {
    /** Server times, e.g. "2020-01-05T10:00:00+0700". */
    public static final String WINDMILL_SERVER_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    public static final String FORMAT_DATE_PURCHASE = "dd/MM/yyyy";
}
