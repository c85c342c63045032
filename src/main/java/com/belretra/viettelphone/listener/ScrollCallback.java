package com.belretra.viettelphone.listener;

/**
 * A list scrolled to its end and wants its next page.
 */
public interface ScrollCallback {
    void needLoading();
}
