// Stand-in for the support library's media router (mediarouter-v7, not served): shows the
// controller dialog of the selected route.
package android.support.v7.app;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class MediaRouteControllerDialogFragment extends DialogFragment {
    public MediaRouteControllerDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MediaRouteControllerDialog(getContext());
    }
}
