// Stand-in for the support library's media router (mediarouter-v7, not served): the dialog of
// the selected route, with the media control view a subclass supplies and a button that stops
// casting (goes back to the default route).
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.media.MediaRouter;
import android.view.View;

public class MediaRouteControllerDialog extends AlertDialog {
    public MediaRouteControllerDialog(Context context) {
        super(context);
    }

    /** The view that controls the media; none by default. */
    public View onCreateMediaControlView(Bundle savedInstanceState) {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final MediaRouter router = MediaRouter.getInstance(getContext());
        setTitle(router.getSelectedRoute().getName());
        View control = onCreateMediaControlView(savedInstanceState);
        if (control != null) {
            setView(control);
        }
        setButton(BUTTON_POSITIVE, "Stop casting", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                router.unselect(MediaRouter.UNSELECT_REASON_STOPPED);
            }
        });
        super.onCreate(savedInstanceState);
    }
}
