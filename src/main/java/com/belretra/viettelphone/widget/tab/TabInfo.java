package com.belretra.viettelphone.widget.tab;

import android.support.v4.app.Fragment;

import com.belretra.viettelottcommons.resource.response.SearchResultRes;

/**
 * One tab of a pager: its title, the fragment class of its page, the data that page shows and the
 * tab's id.
 */
public class TabInfo {
    private final String title;
    private final Class<? extends Fragment> clss;
    private final SearchResultRes args;
    private final String tagId;

    public TabInfo(String title, Class<? extends Fragment> clss, SearchResultRes args, String tagId) {
        this.title = title;
        this.clss = clss;
        this.args = args;
        this.tagId = tagId;
    }

    public CharSequence getTag() {
        return title;
    }

    public SearchResultRes getArgs() {
        return args;
    }

    public String getTagId() {
        return tagId;
    }
}
