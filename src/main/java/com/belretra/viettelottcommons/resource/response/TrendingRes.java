/*
 * Mirrors the nested recommendation answer so Gson can fill it level by level; each level is null
 * when its key is absent.
 */
package com.belretra.viettelottcommons.resource.response;

import com.belretra.viettelottcommons.resource.TrendingItem;

import java.util.ArrayList;

/**
 * A recommendation answer: {"dp": {"itemList": {"items": [...]}}}.
 */
public class TrendingRes {
    private Dp dp;

    public Dp getDp() {
        return dp;
    }

    public static class Dp {
        private ItemList itemList;

        public ItemList getItemList() {
            return itemList;
        }
    }

    public static class ItemList {
        /**
         * A caller reaching items must check dp and itemList for null first.
         */
        private ArrayList<TrendingItem> items;

        public ArrayList<TrendingItem> getItems() {
            return items;
        }
    }
}
