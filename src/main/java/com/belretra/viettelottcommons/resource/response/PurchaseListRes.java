package com.belretra.viettelottcommons.resource.response;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.Purchase;
import com.belretra.viettelottcommons.resource.RentalPeriods;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The user's purchases, with the programs of the purchased products, and lookups by product id.
 */
public class PurchaseListRes {
    private int total;
    private ArrayList<Purchase> data;
    private Summary summary;
    private ProgramList programList;
    private transient HashMap<String, Purchase> purchaseByProduct;

    public ArrayList<Purchase> getData() {
        return data;
    }

    public int getTotal() {
        return total;
    }

    public ProgramList getProgramList() {
        return programList;
    }

    public Summary getSummary() {
        return summary;
    }

    /** Builds the product id index; the first purchase of a product wins. */
    public void initHashPurchase() {
        purchaseByProduct = new HashMap<>();
        if (data == null) {
            return;
        }
        for (Purchase purchase : data) {
            if (purchase.getProductId() != null && !purchaseByProduct.containsKey(purchase.getProductId())) {
                purchaseByProduct.put(purchase.getProductId(), purchase);
            }
        }
    }

    /** The purchase of that product, or null; builds the index on first use. */
    public Purchase getPurchase(String productId) {
        if (purchaseByProduct == null) {
            initHashPurchase();
        }
        return productId == null ? null : purchaseByProduct.get(productId);
    }

    /** True when one of the products is purchased. */
    public boolean checkPurchased(ArrayList<Product> products) {
        if (products == null) {
            return false;
        }
        for (Product product : products) {
            if (getPurchase(product.getId()) != null) {
                return true;
            }
        }
        return false;
    }

    /** The purchased rental period among the products, or null. */
    public RentalPeriods getPurchasedRental(ArrayList<Product> products) {
        if (products == null) {
            return null;
        }
        for (Product product : products) {
            RentalPeriods rental = product.getPeriodPuchased(this);
            if (rental != null) {
                return rental;
            }
        }
        return null;
    }

    /**
     * The package purchases (not single VODs) that have not expired, to cb.onSuccess; null when
     * none is left.
     */
    public void filterPurchaseList(WindmillCallback cb) {
        ArrayList<Purchase> filtered = new ArrayList<>();
        long now = System.currentTimeMillis();
        if (data != null) {
            for (Purchase purchase : data) {
                if (Product.TYPE_SINGLE.equals(purchase.getProductType())) {
                    continue;
                }
                if (purchase.getExpireDate() > 0 && purchase.getExpireDate() <= now) {
                    continue;
                }
                filtered.add(purchase);
            }
        }
        cb.onSuccess(filtered.isEmpty() ? null : filtered);
    }

    /** The purchase totals. */
    public static class Summary {
        private int count;
        private float amount;
    }
}
