/*
 * A ListView that draws a copy of the section header for the top row over the list. findSection
 * walks back from the first visible position to the nearest row whose view type the adapter marks
 * as pinned. The header view is fetched from the adapter again only when that section changes. It
 * is then measured to the list's inner width, drawn at the top padding, and optionally followed by
 * a 4-pixel shadow. An adapter that does not implement PinnedSectionListAdapter gets no pinning.
 */
package com.belretra.viettelphone.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the section row above its first visible row pinned at its top.
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private final Paint mShadowPaint = new Paint();
    private boolean mShadowVisible = true;
    private View mPinnedView;
    private int mPinnedPosition = -1;

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShadowVisible(boolean visible) {
        mShadowVisible = visible;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawing after super puts the copy on top of the rows.
        int section = findSection(getFirstVisiblePosition());
        // The section row that is itself at the top needs no copy.
        if (section < 0 || (section == getFirstVisiblePosition() && getChildCount() > 0 && getChildAt(0).getTop() >= 0)) {
            return;
        }
        if (section != mPinnedPosition || mPinnedView == null) {
            // The old pinned view is passed as convertView, so the adapter can reuse it for the
            // new section.
            mPinnedView = getAdapter().getView(section, mPinnedView, this);
            mPinnedPosition = section;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Exact width and unspecified height give the header its natural height; a 1080-pixel list
        // with 16 pixels of padding on each side lays it out 1048 wide.
        mPinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mPinnedView.layout(0, 0, width, mPinnedView.getMeasuredHeight());
        canvas.save();
        // Translating by the padding places the copy inside the content area; save and restore
        // keep the shift from affecting later drawing.
        canvas.translate(getPaddingLeft(), getPaddingTop());
        mPinnedView.draw(canvas);
        if (mShadowVisible) {
            mShadowPaint.setColor(Color.argb(64, 0, 0, 0));
            canvas.drawRect(0, mPinnedView.getMeasuredHeight(), width, mPinnedView.getMeasuredHeight() + 4, mShadowPaint);
        }
        canvas.restore();
    }

    private int findSection(int fromPosition) {
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof PinnedSectionListAdapter)) {
            return -1;
        }
        // The start is clamped to the last item, so an empty adapter starts the loop at -1 and the
        // method returns -1.
        for (int position = Math.min(fromPosition, adapter.getCount() - 1); position >= 0; position--) {
            if (((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(position))) {
                return position;
            }
        }
        return -1;
    }
}
