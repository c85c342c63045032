package com.belretra.viettelottcommons.loader;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.service.ContentService;

/**
 * Categories: a category's own information and its child categories.
 */
public class CategoryLoader {

    /** Child categories per page. */
    static final int PAGE_SIZE = 20;

    private static final CategoryLoader instance = new CategoryLoader();

    private CategoryLoader() {
    }

    public static CategoryLoader getInstance() {
        return instance;
    }

    /** → CategoryInfo; its category's type "general" means it holds sub-categories. */
    public void getCategoryDetailInformation(String categoryId, WindmillCallback callback) {
        LoaderRequest.enqueue(LoaderRequest.service(ContentService.class)
                .getCategoryInfo(categoryId, LoaderRequest.token()), callback);
    }

    /** → CategoryListRes: one page of the child categories from offset, with the total. */
    public void getCategory(String categoryId, int offset, WindmillCallback callback) {
        LoaderRequest.enqueue(LoaderRequest.service(ContentService.class)
                .getCategories(categoryId, LoaderRequest.token(), offset, PAGE_SIZE), callback);
    }
}
