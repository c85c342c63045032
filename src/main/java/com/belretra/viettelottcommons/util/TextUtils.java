package com.belretra.viettelottcommons.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Text for dates and amounts on screen.
 */
public class TextUtils {

    public static String getDateString(long epochMs, String pattern) {
        return TimeUtil.getTime(epochMs, pattern);
    }

    /** A whole number with "." between thousands, as amounts in dong are written: 10000 gives "10.000". */
    public static String getNumberString(double number) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setGroupingSeparator('.');
        return new DecimalFormat("#,##0", symbols).format(number);
    }
}
