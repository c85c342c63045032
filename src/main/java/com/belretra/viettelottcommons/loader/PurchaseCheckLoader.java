package com.belretra.viettelottcommons.loader;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.service.PurchaseService;

/**
 * The user's purchases and the packages on sale.
 */
public class PurchaseCheckLoader {

    /** Purchases per page. */
    static final int PAGE_SIZE = 20;

    private static final PurchaseCheckLoader instance = new PurchaseCheckLoader();

    private PurchaseCheckLoader() {
    }

    public static PurchaseCheckLoader getInstance() {
        return instance;
    }

    /** → PurchaseListRes: a page of the single-VOD purchases (true) or the monthly packages (false). */
    public void getPurchaseList(int offset, boolean singleVod, WindmillCallback callback) {
        LoaderRequest.enqueue(LoaderRequest.service(PurchaseService.class)
                .getPurchases(LoaderRequest.token(), offset, PAGE_SIZE, singleVod), callback);
    }

    /** → WalletRes: the basic packages. */
    public void getFullpackages(WindmillCallback callback) {
        LoaderRequest.enqueue(LoaderRequest.service(PurchaseService.class)
                .getBasicPackages(LoaderRequest.token()), callback);
    }

    /** → AdditionalRes: the additional packages. */
    public void getPackages(WindmillCallback callback) {
        LoaderRequest.enqueue(LoaderRequest.service(PurchaseService.class)
                .getAdditionalPackages(LoaderRequest.token()), callback);
    }
}
