package com.belretra.viettelottcommons.resource;

/**
 * One top-up method ("phone" or "scard"), with its promotion period if there is one.
 */
public class WalletTopupMethod {
    private String method;
    private Promotion promotion;

    public String getMethod() {
        return method;
    }

    public Promotion getPromotion() {
        return promotion;
    }

    public static class Promotion {
        private String startDate;
        private String endDate;

        public String getStartDate() {
            return startDate;
        }

        public String getEndDate() {
            return endDate;
        }
    }
}
