package com.belretra.viettelottcommons.resource;

import java.util.ArrayList;

/**
 * A recommendation item. The client also makes placeholder items that only carry a title and a
 * section type.
 */
public class TrendingItem {
    private int scenarioId;
    private String title;
    private String clickUrl;
    private ArrayList<TrendingParam> properties;
    private BasisInfo basisInfo;
    private int typeRecommend;

    public TrendingItem() {
    }

    public int getScenarioId() {
        return scenarioId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTypeRecommend(int typeRecommend) {
        this.typeRecommend = typeRecommend;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public ArrayList<TrendingParam> getProperties() {
        return properties;
    }

    public BasisInfo getBasisInfo() {
        return basisInfo;
    }

    /** What the item is: ITEM_VALUE is the VOD or category id, basisList the reasons. */
    public static class BasisInfo {
        private String ITEM_VALUE;
        private ArrayList<TrendingParam> basisList;

        public String getITEM_VALUE() {
            return ITEM_VALUE;
        }

        public ArrayList<TrendingParam> getBasisList() {
            return basisList;
        }
    }
}
