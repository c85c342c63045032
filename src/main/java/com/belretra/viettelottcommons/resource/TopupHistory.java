package com.belretra.viettelottcommons.resource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * A page of wallet top-ups with the wallet balance.
 */
public class TopupHistory {
    private ArrayList<HistoryData> data;
    private Wallet wallet;

    public ArrayList<HistoryData> getData() {
        return data;
    }

    public Wallet getWallet() {
        return wallet;
    }

    /**
     * One top-up: where it was made from ("tv" or the app), its source, its amount and its time
     * (epoch ms).
     */
    public static class HistoryData {
        private Source source;
        private String request_from;
        private Wallet wallet;
        private long createdTime;

        public Source getSource() {
            return source;
        }

        public String getRequest_from() {
            return request_from;
        }

        public Wallet getWallet() {
            return wallet;
        }

        /** The day of the top-up as dd/MM/yyyy, or "" without a time. */
        public String getDateDisplay() {
            return format("dd/MM/yyyy");
        }

        /** The time of day of the top-up as HH:mm, or "" without a time. */
        public String getHourDisplay() {
            return format("HH:mm");
        }

        private String format(String pattern) {
            if (createdTime <= 0) {
                return "";
            }
            return new SimpleDateFormat(pattern, Locale.US).format(new Date(createdTime));
        }

        public static class Source {
            private String display_name;

            public String getDisplay_name() {
                return display_name;
            }
        }
    }
}
