/*
 * Makes a view draggable and treats a short tap as a request to switch servers. The touch start
 * point is kept in the activity's startX and startY fields. A gesture that moves less than 5 px on
 * both axes counts as a tap.
 */
package com.belretra.viettelphone.ui.activity;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.belretra.viettelphone.AppConfig;

class BaseActivityTouchListener implements View.OnTouchListener {

    final BaseActivity baseActivity;

    BaseActivityTouchListener(BaseActivity baseActivity) {

        this.baseActivity= baseActivity;
    }

    public boolean onTouch(View view, MotionEvent event) {

        switch (event.getAction()) {

            // Raw coordinates are screen-based, so the delta stays correct even while the view
            // moves under the finger.
            case MotionEvent.ACTION_DOWN:

                baseActivity.startX = event.getRawX();
                baseActivity.startY = event.getRawY();

                break;
            case MotionEvent.ACTION_MOVE:
                float dX = (event.getRawX() - baseActivity.startX);
                float dY = (event.getRawY() - baseActivity.startY);

                // Movements under 5px are not treated as a drag
                if(Math.abs(dX) < 5 && Math.abs(dY) < 5) return true;

                // A new FrameLayout.LayoutParams keeps the view's size and sets margins that
                // centre the view on the finger. For a 100x60 view with the finger at (300, 400),
                // the left margin is 250 and the top is 370.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(view.getWidth(), view.getHeight());
                layoutParams.setMargins((int) event.getRawX() - view.getWidth() /2,
                        (int) (event.getRawY() - view.getHeight() /2),
                        (int) event.getRawX() + view.getWidth() /2,
                        (int) (event.getRawY() + view.getHeight() /2));

                view.setLayoutParams(layoutParams);

                break;

            case MotionEvent.ACTION_UP:
                dX = (event.getRawX() - baseActivity.startX);
                dY = (event.getRawY() - baseActivity.startY);

                Log.e("delta X", ""+dX);
                Log.e("delta Y", ""+dY);

                if(Math.abs(dX) < 5 && Math.abs(dY) < 5) {
                    // The argument is the opposite server: 1 when AppConfig.serverType is 0, and 0
                    // for any other value.
                    baseActivity.showChangeServerDialog(AppConfig.serverType == 0 ? 1 : 0);
                }

                break;
        }

        // The listener returns true for every event, so it receives the whole gesture and the
        // view's own click handling never runs.
        return true;
    }
}
