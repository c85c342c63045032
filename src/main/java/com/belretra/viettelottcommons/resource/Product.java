package com.belretra.viettelottcommons.resource;

import com.belretra.viettelottcommons.R;
import com.belretra.viettelottcommons.resource.response.PurchaseListRes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A purchasable product: a single VOD, a package, an fpackage, a subscription or the wifi
 * product. cclass names where it can be used: "handheld" (the phone alone) and "handheld_stb"
 * (the phone paired with a set-top box). rating is the age rating: "all", "13", "16" or "18".
 */
public class Product {
    public static final String TYPE_SINGLE = "single";
    public static final String TYPE_PACKAGE = "package";
    public static final String TYPE_FPACKAGE = "fpackage";
    public static final String TYPE_SUBSCRIPTION = "subscription";
    public static final String TYPE_WIFI = "wifi";

    public static final String CCLASS_HANDHELD = "handheld";
    public static final String CCLASS_HANDHELD_STB = "handheld_stb";

    private String id;
    private String name;
    private String description;
    private String type;
    private boolean hd;
    private String rating;
    private ArrayList<String> cclass;
    private boolean purchaseable;
    private boolean flag;
    private boolean purchased;
    private ArrayList<Location> locations;
    private ArrayList<RentalPeriods> rental_periods;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    public boolean isHD() {
        return hd;
    }

    /** The drawable of the age-rating icon, or -1 when the product has no known rating. */
    public int getRateResource() {
        String key = getRatingKey();
        if (key == null) {
            return -1;
        }
        switch (key) {
            case "13":
                return R.drawable.icon_detail_age_13;
            case "16":
                return R.drawable.icon_detail_age_16;
            case "18":
                return R.drawable.icon_detail_age_18;
            default:
                return R.drawable.icon_detail_age_all;
        }
    }

    /** The drawable name of the age-rating icon, for an Html img tag; "" when there is none. */
    public String getImgAgeSourceName() {
        String key = getRatingKey();
        return key == null ? "" : "icon_detail_age_" + key;
    }

    private String getRatingKey() {
        if (rating == null) {
            return null;
        }
        String r = rating.trim().toLowerCase();
        if (r.equals("13") || r.equals("16") || r.equals("18") || r.equals("all")) {
            return r;
        }
        return null;
    }

    public ArrayList<Location> getLocations() {
        return locations;
    }

    public ArrayList<RentalPeriods> getRental_periods() {
        return rental_periods;
    }

    /** Sorts the rental periods shortest first, and by price for equal lengths. */
    public void sortRental() {
        if (rental_periods == null) {
            return;
        }
        Collections.sort(rental_periods, new Comparator<RentalPeriods>() {
            @Override
            public int compare(RentalPeriods a, RentalPeriods b) {
                int byLength = Long.compare(a.getSeconds(), b.getSeconds());
                return byLength != 0 ? byLength : Float.compare(a.getFinalPrice(), b.getFinalPrice());
            }
        });
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    /** True when the product has at least one rental period, i.e. a price. */
    public boolean isHasPrice() {
        return rental_periods != null && !rental_periods.isEmpty();
    }

    /** True when the product has prices and none of them costs anything. */
    public boolean isFreePrice() {
        if (!isHasPrice()) {
            return false;
        }
        for (RentalPeriods rental : rental_periods) {
            if (rental.getFinalPrice() > 0) {
                return false;
            }
        }
        return true;
    }

    /** True when one of the rental periods costs nothing (a free trial period). */
    public boolean isFreeRentalPeriod() {
        if (rental_periods == null) {
            return false;
        }
        for (RentalPeriods rental : rental_periods) {
            if (rental.getFinalPrice() <= 0) {
                return true;
            }
        }
        return false;
    }

    /** Free to watch: no price at all, or only free prices. */
    public boolean isFree() {
        return !isHasPrice() || isFreePrice();
    }

    public boolean isPurchaseable() {
        return purchaseable;
    }

    public boolean isFlag() {
        return flag;
    }

    public boolean isSingleProduct() {
        return TYPE_SINGLE.equals(type);
    }

    public boolean isWifiProduct() {
        return TYPE_WIFI.equals(type);
    }

    public boolean isHandheldCclass() {
        return hasCclass(CCLASS_HANDHELD);
    }

    public boolean isHandheldSTBCclass() {
        return hasCclass(CCLASS_HANDHELD_STB);
    }

    private boolean hasCclass(String name) {
        if (cclass == null) {
            return false;
        }
        for (String c : cclass) {
            if (name.equalsIgnoreCase(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the product purchased when the purchase list holds it, and clears the mark otherwise.
     * With markRentals (main packages) the rental period that was bought is marked too and every
     * other period cleared.
     */
    public void checkPurchasedInfo(PurchaseListRes purchases, boolean markRentals) {
        Purchase purchase = purchases == null ? null : purchases.getPurchase(id);
        purchased = purchase != null;
        if (!markRentals || rental_periods == null) {
            return;
        }
        RentalPeriods bought = purchase == null ? null : findRental(purchase);
        for (RentalPeriods rental : rental_periods) {
            rental.setPurchased(rental == bought);
        }
    }

    /** The rental period of this product that the purchase list holds, or null. */
    public RentalPeriods getPeriodPuchased(PurchaseListRes purchases) {
        if (purchases == null) {
            return null;
        }
        Purchase purchase = purchases.getPurchase(id);
        return purchase == null ? null : findRental(purchase);
    }

    /** The period as long as the purchase's rental period; the only one when there is one. */
    private RentalPeriods findRental(Purchase purchase) {
        if (rental_periods == null || rental_periods.isEmpty()) {
            return null;
        }
        for (RentalPeriods rental : rental_periods) {
            if (rental.getSeconds() == purchase.getRentalPeriod()) {
                return rental;
            }
        }
        return rental_periods.size() == 1 ? rental_periods.get(0) : null;
    }

    /** The price to pay for that period in that currency; 0 when it is priced in another one. */
    public float getFpackageFinalPrice(RentalPeriods rental, String currency) {
        if (rental == null) {
            return 0;
        }
        if (currency != null && !currency.equalsIgnoreCase(rental.getCurrency())) {
            return 0;
        }
        return rental.getFinalPrice();
    }
}
