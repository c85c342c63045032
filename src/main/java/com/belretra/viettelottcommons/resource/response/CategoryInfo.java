/*
 * Wraps one category of a response; getCategory returns the stored field, which may be null.
 */
package com.belretra.viettelottcommons.resource.response;

import com.belretra.viettelottcommons.resource.Category;

/**
 * The detail of a category.
 */
public class CategoryInfo {
    private Category category;

    public Category getCategory() {
        return category;
    }
}
