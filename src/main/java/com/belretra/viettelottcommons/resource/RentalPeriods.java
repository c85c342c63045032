package com.belretra.viettelottcommons.resource;

import android.content.Context;

import com.belretra.viettelottcommons.R;

/**
 * One rental period of a product: period units of unit ("hour", "day", "month" or "year") for a
 * price in a currency. max_screen above 0 marks a screen-limited package.
 */
public class RentalPeriods {
    public static final String UNIT_HOUR = "hour";
    public static final String UNIT_DAY = "day";
    public static final String UNIT_MONTH = "month";
    public static final String UNIT_YEAR = "year";

    private static final long SECONDS_OF_DAY = 24 * 60 * 60;

    private int period;
    private String unit;
    private float price;
    private float salePrice;
    private String currency;
    private int max_screen;
    private boolean purchased;

    public int getPeriod() {
        return period;
    }

    public String getUnit() {
        return unit;
    }

    public float getPrice() {
        return price;
    }

    /** The price after a sale, or 0 without one. */
    public float getSalePrice() {
        return salePrice;
    }

    /** The currency of the prices; "VND" when the server names none. */
    public String getCurrency() {
        return currency == null ? "VND" : currency;
    }

    public int getMax_screen() {
        return max_screen;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    /** The length in seconds; a month counts 30 days and a year 365. 0 for an unknown unit. */
    public long getSeconds() {
        if (UNIT_HOUR.equalsIgnoreCase(unit)) {
            return period * 60L * 60L;
        } else if (UNIT_DAY.equalsIgnoreCase(unit)) {
            return period * SECONDS_OF_DAY;
        } else if (UNIT_MONTH.equalsIgnoreCase(unit)) {
            return period * 30 * SECONDS_OF_DAY;
        } else if (UNIT_YEAR.equalsIgnoreCase(unit)) {
            return period * 365 * SECONDS_OF_DAY;
        }
        return 0;
    }

    /** The price to pay: the sale price when there is one. */
    public float getFinalPrice() {
        return salePrice > 0 ? salePrice : price;
    }

    /** The length as text, e.g. "30 days". */
    public String getDurationString(Context context) {
        int format;
        if (UNIT_HOUR.equalsIgnoreCase(unit)) {
            format = R.string.rental_duration_hour;
        } else if (UNIT_MONTH.equalsIgnoreCase(unit)) {
            format = R.string.rental_duration_month;
        } else if (UNIT_YEAR.equalsIgnoreCase(unit)) {
            format = R.string.rental_duration_year;
        } else {
            format = R.string.rental_duration_day;
        }
        return context.getString(format, period);
    }

    /** The name of the unit, e.g. "month". */
    public String getDurationUnitString(Context context) {
        if (UNIT_HOUR.equalsIgnoreCase(unit)) {
            return context.getString(R.string.rental_unit_hour);
        } else if (UNIT_MONTH.equalsIgnoreCase(unit)) {
            return context.getString(R.string.rental_unit_month);
        } else if (UNIT_YEAR.equalsIgnoreCase(unit)) {
            return context.getString(R.string.rental_unit_year);
        }
        return context.getString(R.string.rental_unit_day);
    }
}
