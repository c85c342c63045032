/*
 * Sends the wallet's balance, top-up method, top-up history, OTP and top-up requests as queued
 * calls whose answers go to the given callback. The token-taking methods implement the three
 * wallet API interfaces. The token-less methods read the access token from LoaderRequest and hand
 * it to those methods, so every request ends in the same LoaderRequest.enqueue call.
 */
package com.belretra.viettelottcommons.loader;

import com.belretra.viettelottcommons.api.InquireApi;
import com.belretra.viettelottcommons.api.MobilePhoneApi;
import com.belretra.viettelottcommons.api.ScratchCardApi;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.service.WalletService;

/**
 * The VWallet. The token-less calls the screens use take the current access token.
 */
public class VWalletLoader implements InquireApi, MobilePhoneApi, ScratchCardApi {

    private static final VWalletLoader instance = new VWalletLoader();

    private VWalletLoader() {
    }

    public static VWalletLoader getInstance() {
        return instance;
    }

    /** → Wallet. */
    public void getMyWalletBalance(WindmillCallback callback) {
        getMyWalletBalance(LoaderRequest.token(), callback);
    }

    /** → ChargingMethod. */
    public void getMyWalletMethod(WindmillCallback callback) {
        // The answer of getInquireTopupMethod is the ChargingMethod noted above.
        getInquireTopupMethod(LoaderRequest.token(), callback);
    }

    /**
     * → TopupHistory of [since, until]: limit rows from the row offset. The offset is turned into
     * a page (offsets are multiples of limit).
     */
    public void getTopupHistory(long since, long until, int offset, int limit, WindmillCallback callback) {
        // A limit of zero or below counts as one row, so the division below can never be by zero.
        int rows = limit <= 0 ? 1 : limit;
        // Pages count from 1: offset 40 with limit 20 gives page 40 / 20 + 1 = 3, and offset 0
        // gives page 1. An offset that is not a multiple of limit lands on the page holding it, so
        // offset 45 also gives page 3.
        getTopupHistory(LoaderRequest.token(), since, until, offset / rows + 1, rows, callback);
    }

    @Override
    public void getInquireTopupMethod(String token, WindmillCallback callback) {
        LoaderRequest.enqueue(LoaderRequest.service(WalletService.class).getTopupMethods(token), callback);
    }

    @Override
    public void getMyWalletBalance(String token, WindmillCallback callback) {
        LoaderRequest.enqueue(LoaderRequest.service(WalletService.class).getBalance(token), callback);
    }

    @Override
    public void getTopupHistory(String token, long fromTimestamp, long toTimestamp, int pageNo, int rowCount,
                                WindmillCallback callback) {
        // The timestamps go to the service unchanged, and pageNo counts from 1, as the token-less
        // overload computes it.
        LoaderRequest.enqueue(LoaderRequest.service(WalletService.class)
                .getTopupHistory(token, fromTimestamp, toTimestamp, pageNo, rowCount), callback);
    }

    @Override
    public void requestOtp(String token, String phoneNumber, WindmillCallback callback) {
        LoaderRequest.enqueue(LoaderRequest.service(WalletService.class).requestOtp(token, phoneNumber), callback);
    }

    /** → ChargedResult. */
    @Override
    public void requestTopupByMobilePhone(String token, String phoneNumber, String channelId, int quantity, int amount,
                                          int totalAmount, String otp, WindmillCallback callback) {
        LoaderRequest.enqueue(LoaderRequest.service(WalletService.class)
                .topupByPhone(token, phoneNumber, channelId, quantity, amount, totalAmount, otp), callback);
    }

    /** → ChargedResult. */
    @Override
    public void requsetTopUpByScratchCard(String token, String buyerId, String batchSerial, String pinCode,
                                          WindmillCallback callback) {
        LoaderRequest.enqueue(LoaderRequest.service(WalletService.class)
                .topupByScratchCard(token, buyerId, batchSerial, pinCode), callback);
    }
}
