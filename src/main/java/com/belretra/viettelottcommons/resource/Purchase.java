package com.belretra.viettelottcommons.resource;

/**
 * A purchase of the user. Dates are epoch ms; rentalPeriod is in seconds; cClass 1 with
 * cancelable marks a monthly subscription, and changeStatus "F" a renewal.
 */
public class Purchase {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private String id;
    private String productId;
    private String productName;
    private String productType;
    private Product product;
    private int cClass;
    private String changeStatus;
    private String canceledDate;
    private long purchasedDate;
    private long nextRenewalDate;
    private long expireDate;
    private float paymentValue;
    private int rentalPeriod;
    private String source;
    private boolean cancelable;

    public String getId() {
        return id;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductType() {
        return productType;
    }

    public Product getProduct() {
        return product;
    }

    public int getCClass() {
        return cClass;
    }

    public String getChangeStatus() {
        return changeStatus;
    }

    public String getCanceledDate() {
        return canceledDate;
    }

    public long getPurchasedDate() {
        return purchasedDate;
    }

    public long getNextRenewalDate() {
        return nextRenewalDate;
    }

    public long getExpireDate() {
        return expireDate;
    }

    public float getPaymentValue() {
        return paymentValue;
    }

    public int getRentalPeriod() {
        return rentalPeriod;
    }

    /** Whole days left until the expire date, counting a started day; 0 once it has passed. */
    public int getRemainDay() {
        long left = expireDate - System.currentTimeMillis();
        if (expireDate <= 0 || left <= 0) {
            return 0;
        }
        return (int) ((left + DAY_MS - 1) / DAY_MS);
    }

    public String getSource() {
        return source;
    }

    public boolean isCanCelable() {
        return cancelable;
    }

    /** Canceled when a canceled date is set; the server writes "null" for none. */
    public boolean isCanceled() {
        return canceledDate != null && canceledDate.length() > 0 && !canceledDate.equals("null");
    }
}
