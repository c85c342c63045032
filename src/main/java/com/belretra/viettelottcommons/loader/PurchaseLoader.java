package com.belretra.viettelottcommons.loader;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.service.PurchaseService;

/**
 * Changes to the user's subscriptions.
 */
public class PurchaseLoader {

    private static final PurchaseLoader instance = new PurchaseLoader();

    private PurchaseLoader() {
    }

    public static PurchaseLoader getInstance() {
        return instance;
    }

    /** Turns over the automatic renewal of a purchase: changeStatus is its present one ("F": renewing, which stops). */
    public void automaticRenewal(String purchaseId, String changeStatus, WindmillCallback callback) {
        LoaderRequest.enqueue(LoaderRequest.service(PurchaseService.class)
                .changeRenewal(purchaseId, LoaderRequest.token(), changeStatus), callback);
    }

    /** Buys the product for another rental period (period, unit); code is a sale code. */
    public void purchaseUpsell(String productId, int period, String unit, String code, String extra,
                               WindmillCallback callback) {
        LoaderRequest.enqueue(LoaderRequest.service(PurchaseService.class)
                .upsell(LoaderRequest.token(), productId, period, unit, code, extra), callback);
    }
}
