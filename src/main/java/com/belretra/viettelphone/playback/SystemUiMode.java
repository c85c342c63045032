/*
 * Records the activity's system bar mode and applies matching visibility flags to the window's
 * decor view. create picks an immersive implementation on API 19 and above, or an older one on
 * lower versions. Both apply a base layout flag when constructed. The base show, hide and interact
 * only record the mode; each subclass calls super and then sets the flags, so getMode reflects the
 * last call.
 */
package com.belretra.viettelphone.playback;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.View;

public abstract class SystemUiMode {
    /**
     * Values returned by getMode; a new instance starts at MODE_SHOW.
     */
    public static final int MODE_SHOW = 0;
    public static final int MODE_INTERACT = 1;
    public static final int MODE_HIDE = 2;

    private static final String TAG = "SystemUiMode";
    private int mMode = MODE_SHOW;

    public static SystemUiMode create(Activity activity) {
        // Immersive flags exist only from API 19, so older devices get the variant without them.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            return new SystemUiMode19(activity);
        } else {
            return new SystemUiMode17(activity);
        }
    }

    public void show() {
        mMode = MODE_SHOW;
    }

    public void hide() {
        mMode = MODE_HIDE;
    }

    public void interact() {
        mMode = MODE_INTERACT;
    }

    public int getMode() {
        return mMode;
    }

    @TargetApi(19)
    private static class SystemUiMode19 extends SystemUiMode {
        // SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
        // SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        public static final int SYSTEM_LAYOUT_MODE = 1792;
        private View mAnchorView;

        private SystemUiMode19(Activity activity) {
            mAnchorView = activity.getWindow().getDecorView();
            mAnchorView.setSystemUiVisibility(SYSTEM_LAYOUT_MODE);
        }

        @Override
        public void show() {
            super.show();
            mAnchorView.setSystemUiVisibility(SYSTEM_LAYOUT_MODE);
        }

        /**
         * With sticky immersive, a swipe shows the bars only for a while and does not clear the
         * flags. The layout flags keep the content from resizing as the bars come and go.
         */
        @Override
        public void hide() {
            super.hide();
            // immersive sticky full screen with hidden navigation
            mAnchorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | SYSTEM_LAYOUT_MODE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        @Override
        public void interact() {
            super.interact();
            // Hides only the status bar, leaving the navigation bar visible while the user
            // interacts.
            mAnchorView.setSystemUiVisibility(SYSTEM_LAYOUT_MODE | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * Variant for devices below API 19, which have no immersive mode.
     */
    private static class SystemUiMode17 extends SystemUiMode {
        public static final int SYSTEM_LAYOUT_MODE = 1024;
        public static final int SYSTEM_UI_FLAG_FULLSCREEN = View.SYSTEM_UI_FLAG_FULLSCREEN;

        private View mAnchorView;

        private SystemUiMode17(Activity activity) {
            mAnchorView = activity.getWindow().getDecorView();
            mAnchorView.setSystemUiVisibility(SYSTEM_LAYOUT_MODE);
        }

        @Override
        public void show() {
            super.show();
            mAnchorView.setSystemUiVisibility(SYSTEM_LAYOUT_MODE);
        }

        /**
         * Without immersive mode, hiding dims the bars with low profile and hides the status bar.
         * It does not hide the navigation bar.
         */
        @Override
        public void hide() {
            super.hide();
            mAnchorView.setSystemUiVisibility(SYSTEM_LAYOUT_MODE
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | SystemUiMode17.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        @Override
        public void interact() {
            super.interact();
            mAnchorView.setSystemUiVisibility(SYSTEM_LAYOUT_MODE
                    | SystemUiMode17.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }
}
