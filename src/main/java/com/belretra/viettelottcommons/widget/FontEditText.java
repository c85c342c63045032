/*
 * Gives an EditText the app's font. Each constructor builds the EditText and then hands its
 * attributes to FontTextView.applyFont. That method picks the commonsFont file, or
 * Roboto-Regular.ttf when none is named or no attributes are given.
 */
package com.belretra.viettelottcommons.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** A EditText in the app's font (see FontTextView). */
public class FontEditText extends EditText {

    public FontEditText(Context context) {
        super(context);
        FontTextView.applyFont(this, context, null);
    }

    public FontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontTextView.applyFont(this, context, attrs);
    }

    public FontEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontTextView.applyFont(this, context, attrs);
    }
}
