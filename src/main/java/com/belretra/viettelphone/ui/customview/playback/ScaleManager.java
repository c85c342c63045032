package com.belretra.viettelphone.ui.customview.playback;

import android.graphics.Matrix;

/**
 * The matrix that fits a video into its view, centred and keeping its aspect ratio.
 */
public class ScaleManager {
    private final Size mViewSize;
    private final Size mVideoSize;

    public ScaleManager(Size viewSize, Size videoSize) {
        mViewSize = viewSize;
        mVideoSize = videoSize;
    }

    public Matrix getScaleMatrix(ScalableType scalableType) {
        float scale = Math.min((float) mViewSize.getWidth() / mVideoSize.getWidth(),
                (float) mViewSize.getHeight() / mVideoSize.getHeight());
        Matrix matrix = new Matrix();
        // The view already stretches the video to its own size: undo that, then fit.
        matrix.setScale(scale * mVideoSize.getWidth() / mViewSize.getWidth(),
                scale * mVideoSize.getHeight() / mViewSize.getHeight(),
                mViewSize.getWidth() / 2f, mViewSize.getHeight() / 2f);
        return matrix;
    }
}
