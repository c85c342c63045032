/*
 * Wallet queries for top-up methods, balance and top-up history within a timestamp range, paged by
 * number and row count. Each takes a token and reports through a WindmillCallback instead of
 * returning a value.
 */
package com.belretra.viettelottcommons.api;

public interface InquireApi {
    void getInquireTopupMethod(String token, WindmillCallback callback);
    void getMyWalletBalance(String token, WindmillCallback callback);
    void getTopupHistory(String token, long fromTimestamp, long toTimestamp, int pageNo, int rowCount, WindmillCallback callback);
}
