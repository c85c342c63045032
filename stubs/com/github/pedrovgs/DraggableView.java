// Stand-in for DraggablePanel (com.github.pedrovgs): a player view above a second view. The player
// can be minimized (shrunk to half its size in the bottom-right corner, the second view hidden),
// maximized again, made full screen, and, while minimized, swiped away to either side. Touch:
// dragging down minimizes, a swipe of the mini player closes it, a tap on the mini player
// maximizes it (if enabled) and any other tap goes to the drag-touch listener. Changes apply at
// once, without animation.
package com.github.pedrovgs;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belretra.viettelphone.listener.OnDragTouchListener;

public class DraggableView extends FrameLayout {
    /**
     * This factor is fixed, where the library reads its scale factors from layout attributes.
     */
    private static final int MINI_SCALE = 2;
    private static final int BOTTOM_BAR_DP = 56;
    private static final int SWIPE_DP = 48;

    private final FrameLayout topView;
    private final FrameLayout bottomView;
    private final ImageView closeButton;
    private DraggableListener listener;
    private OnDragTouchListener dragTouchListener;
    private boolean minimized;
    private boolean fullScreen;
    private boolean closed;
    private boolean touchEnabled = true;
    private boolean clickToMaximize;
    private boolean topViewResize;
    private boolean marginBottom;
    private int originalWidth;
    private int originalHeight;
    private int maxY = -1;
    private float downX;
    private float downY;

    public DraggableView(Context context) {
        super(context);
        topView = new FrameLayout(context);
        topView.setId(View.generateViewId());
        bottomView = new FrameLayout(context);
        bottomView.setId(View.generateViewId());
        closeButton = new ImageView(context);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setVisibility(GONE);
        addView(bottomView);
        addView(topView);
        addView(closeButton);
        applyState();
    }

    int getTopViewId() {
        return topView.getId();
    }

    int getBottomViewId() {
        return bottomView.getId();
    }

    void setDraggableListener(DraggableListener listener) {
        this.listener = listener;
    }

    void setOnDragTouchListener(OnDragTouchListener listener) {
        dragTouchListener = listener;
    }

    void setClickToMaximizeEnabled(boolean enabled) {
        clickToMaximize = enabled;
    }

    void setTopViewResize(boolean resize) {
        topViewResize = resize;
        applyState();
    }

    void setOnClickCloseBtn(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    void setCloseButtonVisible(boolean visible) {
        closeButton.setVisibility(visible ? VISIBLE : GONE);
    }

    void setMarginBottom(boolean hasBottomBar) {
        marginBottom = hasBottomBar;
        applyState();
    }

    void setOriginalSize(int width, int height) {
        originalWidth = width;
        originalHeight = height;
        applyState();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public boolean isMinimized() {
        return minimized;
    }

    boolean isFullScreen() {
        return fullScreen;
    }

    public void minimize() {
        if (fullScreen || closed) {
            return;
        }
        // The listener hears a change of state only, as a drag that ends where it began tells nothing.
        boolean changed = !minimized;
        minimized = true;
        applyState();
        if (changed && listener != null) {
            listener.onMinimized();
        }
    }

    public void maximize() {
        if (closed) {
            return;
        }
        boolean changed = minimized;
        minimized = false;
        applyState();
        if (changed && listener != null) {
            listener.onMaximized();
        }
    }

    void setFullScreen(boolean full) {
        fullScreen = full;
        if (full) {
            minimized = false;
        }
        applyState();
    }

    public int getOriginalScreenWidth() {
        return originalWidth > 0 ? originalWidth : availableWidth();
    }

    public int getOriginalScreenHeight() {
        return originalHeight > 0 ? originalHeight : getOriginalScreenWidth() * 9 / 16;
    }

    public int getMiniScreenWidth() {
        return getOriginalScreenWidth() / MINI_SCALE;
    }

    public int getMiniScreenHeight() {
        return getOriginalScreenHeight() / MINI_SCALE;
    }

    /** The top of the mini player: the fixed value from setMaxY, else just above the bottom (bar). */
    public int getCurrentMaxY() {
        if (maxY >= 0) {
            return maxY;
        }
        return availableHeight() - getMiniScreenHeight() - (marginBottom ? dp(BOTTOM_BAR_DP) : 0);
    }

    public void setMaxY(int y) {
        maxY = y;
        applyState();
    }

    /** Takes the gesture from the player's own views once it moves further than a tap. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                return touchEnabled && inTopView(downX, downY)
                        && Math.hypot(event.getX() - downX, event.getY() - downY) > dp(SWIPE_DP) / 2;
            default:
                return false;
        }
    }

    /**
     * The player does not follow the finger; only the release point decides, where the library
     * moves and scales the player during the drag and settles it when released.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return inTopView(downX, downY);
            case MotionEvent.ACTION_UP:
                onRelease(event.getX() - downX, event.getY() - downY);
                return true;
            default:
                return true;
        }
    }

    private void onRelease(float dx, float dy) {
        int swipe = dp(SWIPE_DP);
        if (minimized && Math.abs(dx) > swipe) {
            closed = true;
            setVisibility(GONE);
            if (listener != null) {
                if (dx < 0) {
                    listener.onClosedToLeft();
                } else {
                    listener.onClosedToRight();
                }
            }
        } else if (!minimized && !fullScreen && dy > swipe) {
            if (dragTouchListener != null) {
                dragTouchListener.startMinizie();
            }
            minimize();
        } else if (Math.abs(dx) < swipe && Math.abs(dy) < swipe) {
            if (minimized) {
                if (clickToMaximize) {
                    maximize();
                }
            } else if (dragTouchListener != null) {
                dragTouchListener.onDragTouch();
            }
        }
    }

    private boolean inTopView(float x, float y) {
        return x >= topView.getLeft() && x < topView.getRight() && y >= topView.getTop() && y < topView.getBottom();
    }

    private void applyState() {
        LayoutParams top;
        if (fullScreen) {
            top = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        } else if (minimized) {
            if (topViewResize) {
                top = new LayoutParams(getMiniScreenWidth(), getMiniScreenHeight(), Gravity.TOP | Gravity.END);
            } else {
                top = new LayoutParams(getOriginalScreenWidth(), getOriginalScreenHeight(), Gravity.TOP | Gravity.END);
            }
            top.topMargin = getCurrentMaxY();
        } else {
            top = new LayoutParams(getOriginalScreenWidth(), getOriginalScreenHeight(), Gravity.TOP);
        }
        float scale = minimized && !topViewResize ? 1f / MINI_SCALE : 1f;
        topView.setPivotX(getOriginalScreenWidth());
        topView.setPivotY(0);
        topView.setScaleX(scale);
        topView.setScaleY(scale);
        topView.setLayoutParams(top);

        LayoutParams bottom = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        bottom.topMargin = getOriginalScreenHeight();
        bottomView.setLayoutParams(bottom);
        // The second view is simply hidden, where the library fades it out as the player shrinks.
        bottomView.setVisibility(minimized || fullScreen ? GONE : VISIBLE);

        LayoutParams close = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        close.topMargin = top.topMargin;
        closeButton.setLayoutParams(close);
    }

    private int availableWidth() {
        View parent = (View) getParent();
        if (parent != null && parent.getWidth() > 0) {
            return parent.getWidth();
        }
        return getResources().getDisplayMetrics().widthPixels;
    }

    private int availableHeight() {
        View parent = (View) getParent();
        if (parent != null && parent.getHeight() > 0) {
            return parent.getHeight();
        }
        return getResources().getDisplayMetrics().heightPixels;
    }

    private int dp(int value) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return Math.round(value * metrics.density);
    }
}
