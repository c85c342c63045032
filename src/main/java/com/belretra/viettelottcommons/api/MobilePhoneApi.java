/*
 * Top-up charged to a mobile phone, with a separate OTP request. Both calls take a token and
 * report through a WindmillCallback.
 */
package com.belretra.viettelottcommons.api;

public interface MobilePhoneApi {
    void requestOtp(String token, String phoneNumber, WindmillCallback callback);
    void requestTopupByMobilePhone(String token, String phoneNumber, String channelId, int quantity, int amount, int totalAmount, String otp, WindmillCallback callback);
}
