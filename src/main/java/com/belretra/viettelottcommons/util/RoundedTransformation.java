/*
 * A Picasso transformation. transform fits the largest rectangle of the width:height ratio inside
 * the source, then paints the source's centre into a new bitmap through a clamped shader with
 * rounded corners. key names the ratio for Picasso's cache.
 */
package com.belretra.viettelottcommons.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Crops a picture to the width:height shape it was asked in (centred) and rounds its corners, the
 * radius being a sixteenth of the shorter side.
 */
public class RoundedTransformation implements Transformation {

    private final int width;
    private final int height;

    public RoundedTransformation(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int srcW = source.getWidth();
        int srcH = source.getHeight();
        int outW = srcW;
        // Tries the full source width first and falls back to the full height. For example,
        // 400x300 at 16:9 gives 400x225. At 1:1, 200x100 first gives outH 200, which is too tall,
        // so the result is 100x100. Both ratio values must be nonzero because each is used as a
        // divisor.
        int outH = srcW * height / width;
        if (outH > srcH) {
            outH = srcH;
            outW = srcH * width / height;
        }
        Bitmap output = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix shift = new Matrix();
        // Shifts by half the cropped amount so the crop is centred; for 400x300 cut to 400x225 the
        // shift is (0, -37.5).
        shift.setTranslate(-(srcW - outW) / 2f, -(srcH - outH) / 2f);
        shader.setLocalMatrix(shift);
        paint.setShader(shader);
        float radius = Math.min(outW, outH) / 16f;
        canvas.drawRoundRect(new RectF(0, 0, outW, outH), radius, radius, paint);
        // Picasso expects the source to be recycled when a different bitmap is returned.
        if (output != source) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        // Including the ratio keeps differently shaped results of the same picture apart in the
        // cache.
        return "rounded(" + width + "x" + height + ")";
    }
}
