// Stand-in for DraggablePanel (com.github.pedrovgs, the fork the app was built with): the layout
// holding a DraggableView, with the top (player) fragment and the bottom fragment put into it
// when initializeView is called.
package com.github.pedrovgs;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.belretra.viettelphone.listener.OnDragTouchListener;

/**
 * Settings made before initializeView are kept and passed to the new view there, and later ones go
 * straight to it; until then the queries give false and the commands do nothing, where the library
 * calls its view directly and fails.
 */
public class DraggablePanel extends FrameLayout {
    private FragmentManager fragmentManager;
    private Fragment topFragment;
    private Fragment bottomFragment;
    private DraggableView draggableView;
    private DraggableListener listener;
    private OnDragTouchListener dragTouchListener;
    private View.OnClickListener closeListener;
    private boolean clickToMaximize;
    private boolean topFragmentResize;
    private boolean marginBottom;
    private boolean touchEnabled = true;

    public DraggablePanel(Context context) {
        super(context);
    }

    public DraggablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setTopFragment(Fragment fragment) {
        topFragment = fragment;
    }

    public void setBottomFragment(Fragment fragment) {
        bottomFragment = fragment;
    }

    public void setClickToMaximizeEnabled(boolean enabled) {
        clickToMaximize = enabled;
        if (draggableView != null) {
            draggableView.setClickToMaximizeEnabled(enabled);
        }
    }

    public void setTopFragmentResize(boolean resize) {
        topFragmentResize = resize;
        if (draggableView != null) {
            draggableView.setTopViewResize(resize);
        }
    }

    public void setDraggableListener(DraggableListener listener) {
        this.listener = listener;
        if (draggableView != null) {
            draggableView.setDraggableListener(listener);
        }
    }

    public void setOnDragTouchListener(OnDragTouchListener listener) {
        dragTouchListener = listener;
        if (draggableView != null) {
            draggableView.setOnDragTouchListener(listener);
        }
    }

    public void setOnClickCloseBtn(View.OnClickListener listener) {
        closeListener = listener;
        if (draggableView != null) {
            draggableView.setOnClickCloseBtn(listener);
        }
    }

    public void setMinimizeMarginBottom(boolean hasBottomBar) {
        marginBottom = hasBottomBar;
        if (draggableView != null) {
            draggableView.setMarginBottom(hasBottomBar);
        }
    }

    public void setTouchEnable(boolean enable) {
        touchEnabled = enable;
        if (draggableView != null) {
            draggableView.setTouchEnabled(enable);
        }
    }

    /** Builds the draggable view and puts the top and bottom fragments into it. */
    public void initializeView() {
        removeAllViews();
        draggableView = new DraggableView(getContext());
        addView(draggableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        draggableView.setDraggableListener(listener);
        draggableView.setOnDragTouchListener(dragTouchListener);
        draggableView.setOnClickCloseBtn(closeListener);
        draggableView.setClickToMaximizeEnabled(clickToMaximize);
        draggableView.setTopViewResize(topFragmentResize);
        draggableView.setMarginBottom(marginBottom);
        draggableView.setTouchEnabled(touchEnabled);
        // A null fragment manager throws NullPointerException here, where the library first checks
        // the fragments and the manager and throws IllegalStateException.
        fragmentManager.beginTransaction()
                .replace(draggableView.getTopViewId(), topFragment)
                .replace(draggableView.getBottomViewId(), bottomFragment)
                .commit();
    }

    public DraggableView getDraggableView() {
        return draggableView;
    }

    public boolean isMinimized() {
        return draggableView != null && draggableView.isMinimized();
    }

    /**
     * The player jumps at once here, where the library slides it there with an animation.
     */
    public void minimize() {
        if (draggableView != null) {
            draggableView.minimize();
        }
    }

    public void maximize() {
        if (draggableView != null) {
            draggableView.maximize();
        }
    }

    /** The mini player sits just above the bottom bar; a minimized one moves there. */
    public void minimizeWidthBottom(boolean animate) {
        setMinimizeMarginBottom(true);
        if (isMinimized()) {
            minimize();
        }
    }

    /** The mini player sits at the bottom edge; a minimized one moves there. */
    public void minimizeNoBottom(boolean animate) {
        setMinimizeMarginBottom(false);
        if (isMinimized()) {
            minimize();
        }
    }

    public void showCloseButton() {
        if (draggableView != null) {
            draggableView.setCloseButtonVisible(true);
        }
    }

    public void hideCloseButton() {
        if (draggableView != null) {
            draggableView.setCloseButtonVisible(false);
        }
    }

    public void requestFullScreen() {
        if (draggableView != null) {
            draggableView.setFullScreen(true);
        }
    }

    public void requestExitFullScreen(boolean animate) {
        if (draggableView != null) {
            draggableView.setFullScreen(false);
        }
    }

    public boolean isFullScreenMode() {
        return draggableView != null && draggableView.isFullScreen();
    }

    /** Sets the player's size when maximized. */
    public void changeScreenSize(int width, int height, boolean animate) {
        if (draggableView != null) {
            draggableView.setOriginalSize(width, height);
        }
    }
}
