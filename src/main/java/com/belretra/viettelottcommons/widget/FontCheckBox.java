/*
 * Gives a CheckBox the app's font. After the CheckBox constructor runs, every constructor calls
 * FontTextView.applyFont with its attributes to set the typeface. With no attributes, as in the
 * one-argument constructor, the default Roboto-Regular.ttf is used.
 */
package com.belretra.viettelottcommons.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/** A CheckBox in the app's font (see FontTextView). */
public class FontCheckBox extends CheckBox {

    public FontCheckBox(Context context) {
        super(context);
        FontTextView.applyFont(this, context, null);
    }

    public FontCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontTextView.applyFont(this, context, attrs);
    }

    public FontCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FontTextView.applyFont(this, context, attrs);
    }
}
