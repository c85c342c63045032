/*
 * Checks which wallet packages ProductUtils lets through. The product lists are built from lenient
 * JSON with Gson. Results are compared as the concatenated ids, so the order of the input list
 * must survive the filtering.
 */
package com.belretra.viettelottcommons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belretra.viettelottcommons.resource.Product;
import com.belretra.viettelottcommons.resource.response.PurchaseListRes;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.util.ArrayList;

/** Which wallet packages are offered. */
public class ProductUtilsTest {

    private final Gson gson = new Gson();

    private ArrayList<Product> products(String json) {
        // The anonymous TypeToken subclass keeps the generic ArrayList<Product> type, so Gson
        // builds Product elements instead of maps.
        return gson.fromJson(json, new TypeToken<ArrayList<Product>>() { }.getType());
    }

    /**
     * Concatenates the ids in list order. For example, a result of A then B gives "AB".
     */
    private static String ids(ArrayList<Product> list) {
        StringBuilder sb = new StringBuilder();
        for (Product p : list) {
            sb.append(p.getId());
        }
        return sb.toString();
    }

    @Test
    public void onlyPurchaseableProductsAreOffered() {
        assertEquals("A", ids(ProductUtils.filterPurchaseableProduct(
                products("[{id:'A',purchaseable:true},{id:'B',purchaseable:false}]"))));
        // A null list comes back as null rather than as an empty list.
        assertNull(ProductUtils.filterPurchaseableProduct(null));
    }

    @Test
    public void mainPackagesAreHandheldOnesOnSaleOrAlreadyBought() {
        ArrayList<Product> list = products("["
                + "{id:'A',type:'package',cclass:['handheld'],purchaseable:true},"
                + "{id:'B',type:'package',cclass:['handheld_stb'],purchaseable:false},"
                + "{id:'C',type:'package',cclass:['handheld'],purchaseable:false},"
                + "{id:'D',type:'package',cclass:['stb'],purchaseable:true},"
                + "{id:'E',type:'single',cclass:['handheld'],purchaseable:true},"
                + "{id:'F',type:'wifi',cclass:['handheld'],purchaseable:true}]");
        // The purchase list marks B as already bought; only productId is filled in.
        PurchaseListRes bought = gson.fromJson("{data:[{productId:'B'}]}", PurchaseListRes.class);
        // A is a handheld package on sale. B is a handheld_stb package not on sale but bought. C
        // is handheld but neither on sale nor bought. D is stb only. E and F have types other than
        // package. So only A and B qualify, in input order.
        assertEquals("AB", ids(ProductUtils.filterAllHandheldPurchaseableProduct(list, bought)));
        // Without a purchase list, the bought but unsellable B drops out.
        assertEquals("A", ids(ProductUtils.filterAllHandheldPurchaseableProduct(list, null)));
        assertNull(ProductUtils.filterAllHandheldPurchaseableProduct(null, bought));
    }
}
