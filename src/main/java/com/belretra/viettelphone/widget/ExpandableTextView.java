package com.belretra.viettelphone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The container of a text that expands and collapses.
 */
public class ExpandableTextView extends LinearLayout {
    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
