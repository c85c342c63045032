package com.belretra.viettelphone.listener;

/**
 * Touches on a draggable player: a tap toggles its controller, and minimizing hides it.
 */
public interface OnDragTouchListener {
    void onDragTouch();

    void startMinizie();

    boolean isShowControl();
}
