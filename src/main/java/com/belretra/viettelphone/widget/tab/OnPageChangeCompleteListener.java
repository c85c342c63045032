package com.belretra.viettelphone.widget.tab;

/**
 * A tab strip's pager settled or started moving.
 */
public interface OnPageChangeCompleteListener {
    void onPageScrollStateChanged(int state);
}
