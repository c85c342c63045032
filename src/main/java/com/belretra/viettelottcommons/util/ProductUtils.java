package com.belretra.viettelottcommons.util;

import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.response.PurchaseListRes;

import java.util.ArrayList;
import java.util.List;

public class ProductUtils {

    /** The products that can be bought, or null for a null list. */
    public static ArrayList<Product> filterPurchaseableProduct(List<Product> products) {
        if (products == null) {
            return null;
        }
        ArrayList<Product> result = new ArrayList<>();
        for (Product product : products) {
            if (product.isPurchaseable()) {
                result.add(product);
            }
        }
        return result;
    }

    /**
     * The main packages a handheld can use (with or without a paired set-top box): no single or
     * Wi-Fi products, and only those that can be bought or are already bought. Null for a null
     * list.
     */
    public static ArrayList<Product> filterAllHandheldPurchaseableProduct(List<Product> products, PurchaseListRes purchases) {
        if (products == null) {
            return null;
        }
        ArrayList<Product> result = new ArrayList<>();
        for (Product product : products) {
            if (!product.isHandheldCclass() && !product.isHandheldSTBCclass()) {
                continue;
            }
            if (product.isSingleProduct() || product.isWifiProduct()) {
                continue;
            }
            boolean bought = purchases != null && purchases.getPurchase(product.getId()) != null;
            if (bought || product.isPurchaseable()) {
                result.add(product);
            }
        }
        return result;
    }
}
