package com.belretra.viettelphone.listener;

/**
 * The end of a show or hide animation.
 */
public interface ShowHideListener {
    void onShowComplete();

    void onHideComplete();
}
