/*
 * Narrows the search branch to channels. The unchecked cast in getData matches the ChannelProduct
 * list given here, or the empty list the base makes for null.
 */
package com.belretra.viettelottcommons.resource;

import java.util.ArrayList;

/**
 * The "channel" branch of a search result.
 */
public class SearchChannelCategory extends SearchCategoryBase {

    public SearchChannelCategory(int total, ArrayList<ChannelProduct> data) {
        super(total, data);
    }

    @SuppressWarnings("unchecked")
    @Override
    public ArrayList<ChannelProduct> getData() {
        return (ArrayList<ChannelProduct>) super.getData();
    }
}
