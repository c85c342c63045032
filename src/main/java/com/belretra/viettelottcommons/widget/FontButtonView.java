/*
 * Gives a Button the app's font. Each constructor lets Button finish first, then passes its
 * attributes to FontTextView.applyFont, which reads commonsFont and sets the typeface. The
 * code-only constructor passes null, so that button gets Roboto-Regular.ttf.
 */
package com.belretra.viettelottcommons.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** A Button in the app's font (see FontTextView). */
public class FontButtonView extends Button {

    public FontButtonView(Context context) {
        super(context);
        FontTextView.applyFont(this, context, null);
    }

    public FontButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontTextView.applyFont(this, context, attrs);
    }

    public FontButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontTextView.applyFont(this, context, attrs);
    }
}
