/*
 * A NestedScrollView that forwards each scroll change to every listener added with
 * addOnScrollListener, in the order they were added, after the view's own handling.
 */
package com.belretra.viettelphone.ui.customview;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A NestedScrollView that tells several listeners of each scroll change.
 */
public class CustomNestedScrollView extends NestedScrollView {
    private final List<OnScrollChangeListener> mListeners = new ArrayList<>();

    public CustomNestedScrollView(Context context) {
        super(context);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnScrollListener(OnScrollChangeListener listener) {
        mListeners.add(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The super call runs first, so NestedScrollView's own single listener and scroll state
        // are updated before these listeners run.
        super.onScrollChanged(l, t, oldl, oldt);
        // The arguments are new x, new y, old x and old y, in pixels.
        for (OnScrollChangeListener listener : mListeners) {
            listener.onScrollChange(this, l, t, oldl, oldt);
        }
    }
}
