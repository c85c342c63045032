package com.belretra.viettelphone.ui.customview.playback;

/**
 * How a video is scaled into its view.
 */
public enum ScalableType {
}
