package com.belretra.viettelottcommons.util;

import android.content.Context;

import com.belretra.viettelottcommons.R;

public class StringUtil {

    /**
     * A sale code may hold only letters and digits. An empty code is valid, so a stored code can
     * be cleared; null is not.
     */
    public static boolean isValidateSaleCode(String saleCode) {
        return saleCode != null && saleCode.matches("[A-Za-z0-9]*");
    }

    /** A number of days as text, e.g. "30 days" (the same text as a rental period in days). */
    public static String getPeriodTimeString(Context context, int days) {
        return context.getString(R.string.rental_duration_day, days);
    }
}
