/*
 * Abstract base for player fragments. Subclasses supply the draggable panel, root view, playback
 * fragment, host activity and playback state. The base class gives no-op defaults for minimize,
 * maximize, pause and release, and isMinimized is always false unless overridden. Orientation
 * switches are built from the abstract getters, and auto-rotation follows the system setting
 * except while a popup is shown.
 */
package com.belretra.viettelphone.ui.fragment;

import android.provider.Settings;
import android.view.View;

import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.github.pedrovgs.DraggablePanel;

/**
 * A simple {@link Fragment} subclass.
 */
public abstract class BasePlayerFragment extends BaseFragment {

    public static final String NO_VERTICAL_PLAYER = "NO_VERTICAL_PLAYER";
    public static final String LANDSCAPE_MODE = "LANDSCAPE_MODE";
    public static final String IS_PLAYLIST = "IS_PLAYLIST";

    public BasePlayerFragment() {
        // Required empty public constructor
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Abstract methods
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public abstract void minimizeWidthBottom(boolean isFirstTime);

    public abstract void minimizeNoBottom(boolean isFirstTime);

    public abstract void changeRotationToSensor(long delay);

    public abstract void changeScreenSize(int width, int height, boolean fullScreen);

    public abstract DraggablePanel getDragpannel();

    public abstract View getRootView();

    public abstract PlayBackFragment getPlaybackFragment();

    public abstract NavigationActivity getRootActivity();

    public abstract boolean isShowingSpotX();

    public abstract void reloadData(Vod vod);

    public abstract boolean isPlaying();

    public abstract boolean isPrepared();

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Default implementation
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public boolean isMinimized() {
        return false;
    }

    public void maximize() {
    }

    public void minimize() {
    }

    public void pausePlayback() {
    }

    public void releasePlayback() {
    }

    public void changeLandscape() {
        // A null root view means there is nothing to resize yet, so the switch is skipped;
        // changePortrait uses the same guard.
        if (getRootView() == null) return;

        // The panel goes full screen first, so the controller resizes against the new panel size.
        getDragpannel().requestFullScreen();
        getPlaybackFragment().getmControllerFragment().changeViewSize();

    }

    public void changePortrait() {
        if (getRootView() == null) return;

        getDragpannel().requestExitFullScreen(true);
        getPlaybackFragment().getmControllerFragment().changeViewSize();

    }

    /**
     * Returns false while the activity shows a popup fragment. Otherwise it returns true only when
     * the system auto-rotate setting is 1; a missing setting defaults to 0, which means disabled.
     */
    public boolean isEnableRotation(NavigationActivity activity) {
        if (activity.checkPopupFragment() != null) {
            return false;
        }
        int rotationSetting =
                android.provider.Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        return rotationSetting == 1;
    }

}
