package com.belretra.viettelottcommons.resource;

import java.util.ArrayList;

/**
 * A group of add-on packages; one product can appear in several groups.
 */
public class AdditionalObject {
    private String id;
    private ArrayList<Product> product;

    public ArrayList<Product> getProduct() {
        return product;
    }
}
