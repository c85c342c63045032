// Stand-in for the support library's media router (mediarouter-v7, not served): the Cast button.
// It shows its remote indicator drawable; a click opens the factory's chooser dialog while the
// phone plays locally, or its controller dialog while a remote route is selected.
package android.support.v7.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.AttributeSet;
import android.view.View;

public class MediaRouteButton extends View {
    private static final String CHOOSER_TAG = "android.support.v7.mediarouter:MediaRouteChooserDialogFragment";
    private static final String CONTROLLER_TAG = "android.support.v7.mediarouter:MediaRouteControllerDialogFragment";

    private MediaRouteSelector selector;
    private MediaRouteDialogFactory dialogFactory = MediaRouteDialogFactory.getDefault();

    public MediaRouteButton(Context context) {
        super(context);
        setClickable(true);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setRouteSelector(MediaRouteSelector routeSelector) {
        selector = routeSelector;
    }

    public void setDialogFactory(MediaRouteDialogFactory factory) {
        dialogFactory = factory;
    }

    public void setRemoteIndicatorDrawable(Drawable drawable) {
        setBackground(drawable);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        return showDialog() || handled;
    }

    private boolean showDialog() {
        // Here a context that is not a FragmentActivity makes the click do nothing, unlike the
        // support library, which throws IllegalStateException.
        if (selector == null || !(getContext() instanceof FragmentActivity)) {
            return false;
        }
        FragmentManager manager = ((FragmentActivity) getContext()).getSupportFragmentManager();
        MediaRouter.RouteInfo selected = MediaRouter.getInstance(getContext()).getSelectedRoute();
        if (selector.matchesRoute(selected)) {
            dialogFactory.onCreateControllerDialogFragment().show(manager, CONTROLLER_TAG);
        } else {
            dialogFactory.onCreateChooserDialogFragment().show(manager, CHOOSER_TAG);
        }
        return true;
    }
}
