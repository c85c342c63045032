// Stand-in for the support library's media router (mediarouter-v7, not served): the dialog that
// lists the remote routes; picking one selects it.
package android.support.v7.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.media.MediaControlIntent;
import android.support.v7.media.MediaRouter;

import java.util.ArrayList;
import java.util.List;

public class MediaRouteChooserDialogFragment extends DialogFragment {
    public MediaRouteChooserDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<MediaRouter.RouteInfo> remote = new ArrayList<>();
        for (MediaRouter.RouteInfo route : MediaRouter.getInstance(getContext()).getRoutes()) {
            // Routes are chosen by the remote playback category, not by the button's selector as
            // in the support library.
            if (route.supportsControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)) {
                remote.add(route);
            }
        }
        String[] names = new String[remote.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = remote.get(i).getName();
        }
        return new AlertDialog.Builder(getContext())
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        remote.get(which).select();
                    }
                })
                .create();
    }
}
