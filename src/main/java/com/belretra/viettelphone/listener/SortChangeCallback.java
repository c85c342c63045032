package com.belretra.viettelphone.listener;

import com.belretra.viettelottcommons.loader.ProgramLoader;

/**
 * The user chose another sort order.
 */
public interface SortChangeCallback {
    void onSortChange(ProgramLoader.SortOption option);
}
