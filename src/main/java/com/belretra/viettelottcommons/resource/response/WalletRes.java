package com.belretra.viettelottcommons.resource.response;

import com.belretra.viettelottcommons.resource.Product;

import java.util.ArrayList;

/**
 * The basic packages offered in the wallet.
 */
public class WalletRes {
    private ArrayList<Product> data;

    public ArrayList<Product> getData() {
        return data;
    }
}
