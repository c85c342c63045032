/*
 * Single call to top up with a scratch card's batch serial and PIN code.
 */
package com.belretra.viettelottcommons.api;

public interface ScratchCardApi {
    void requsetTopUpByScratchCard(String token, String buyerId, String batchSerial, String pinCode, WindmillCallback callback);
}
