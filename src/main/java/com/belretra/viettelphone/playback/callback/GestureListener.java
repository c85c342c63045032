/*
 * Player gesture hooks: a tap, vertical flicks, and a start, drag and stop seek sequence in which
 * each drag carries a strength value.
 */
package com.belretra.viettelphone.playback.callback;

public interface GestureListener {
    boolean onTap();
    boolean onFlickUp();
    boolean onFlickDown();
    boolean onStartDragSeek();
    boolean onDragSeek(float strength);
    boolean onStopDragSeek();
}
