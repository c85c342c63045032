/*
 * Builds a TextView whose typeface comes from the commonsFont attribute. The static applyFont is
 * shared with the button, check box and edit text widgets, and it loads the font through Rs, which
 * caches each file after its first load.
 */
package com.belretra.viettelottcommons.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belretra.viettelottcommons.R;
import com.belretra.viettelottcommons.util.Rs;

/** A TextView in the app's font: the commonsFont attribute names the file, Roboto-Regular.ttf by default. */
public class FontTextView extends TextView {

    static final String DEFAULT_FONT = "Roboto-Regular.ttf";

    public FontTextView(Context context) {
        super(context);
        applyFont(this, context, null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(this, context, attrs);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(this, context, attrs);
    }

    /** Sets the font the attributes name on any text widget. */
    static void applyFont(TextView view, Context context, AttributeSet attrs) {
        // Layout previews skip font loading and keep the default typeface.
        if (view.isInEditMode()) {
            return;
        }
        String font = null;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.commons_FontView);
            font = a.getString(R.styleable.commons_FontView_commonsFont);
            // The font name is read before recycle, which returns the array to the system for
            // reuse.
            a.recycle();
        }
        // Calling init here lets fonts load even when the app never initialised Rs; Rs keeps only
        // the application context.
        Rs.init(context);
        view.setTypeface(Rs.getFont(font == null ? DEFAULT_FONT : font));
    }
}
