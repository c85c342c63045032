/*
 * Shows a custom cast-device chooser dialog for the media router. When the dialog is built, it
 * reads all router routes, keeps those that support remote playback, and lists them with a
 * checkbox that marks the selected route. Tapping a row switches casting to that route and records
 * its id in ChromeCastManager. The stop button unselects the router and stores a no-device marker,
 * and cancel just closes the dialog. The host activity cached in onAttach supplies the router
 * context and the inflater, so onAttach must run before onCreateDialog.
 */
package com.belretra.viettelphone.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.MediaRouteControllerDialogFragment;
import android.support.v7.media.MediaControlIntent;
import android.support.v7.media.MediaRouter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belretra.viettelottcommons.adapter.SimpleListAdapter;
import com.belretra.viettelottcommons.manager.ChromeCastManager;
import com.belretra.viettelottcommons.widget.FontButtonView;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

import java.util.ArrayList;
import java.util.List;

public class ControllerDialogFragment extends MediaRouteControllerDialogFragment implements View.OnClickListener {

    private ListView listDevices;
    private FontButtonView btnStopCasting, btnCancel;
    /**
     * Every route the router reports; the stop button scans this full list for a selected route.
     */
    private List<MediaRouter.RouteInfo> listRouteInfo;
    /**
     * Subset of routes that support remote playback; row positions index directly into this list,
     * so its order must match the array given to the adapter.
     */
    private ArrayList<MediaRouter.RouteInfo> listRouteInfoRemote;
    private Adapter adapter;
    private MediaRouter mMediaRouter;

    NavigationActivity navigationActivity;



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a NavigationActivity; any other host throws ClassCastException here.
        navigationActivity = (NavigationActivity) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.chooser_dialog_connect);
        // With cancel disabled, back presses and outside taps do nothing, so the dialog closes
        // only through the buttons or a row tap.
        setCancelable(false);
        View view = dialog.getWindow().getDecorView();
        listDevices = (ListView) view.findViewById(R.id.listDevices);
        btnStopCasting = (FontButtonView) view.findViewById(R.id.btnStopCasting);
        btnCancel = (FontButtonView) view.findViewById(R.id.btnCancel);

        btnStopCasting.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // get mMediaRouter and set chooser item
        mMediaRouter = MediaRouter.getInstance(navigationActivity);
        listRouteInfo = mMediaRouter.getRoutes();
        getRemoteRouteInfoList();
        adapter = new Adapter(navigationActivity.getLayoutInflater());
        // The adapter gets an array in the same order as listRouteInfoRemote, which keeps click
        // positions aligned with the rows.
        adapter.setList(listRouteInfoRemote.toArray(new MediaRouter.RouteInfo[listRouteInfoRemote.size()]));
        listDevices.setAdapter(adapter);


        listDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Tapping the device already being cast to is ignored and leaves the dialog open.
                if (listRouteInfoRemote.get(position).getId().equalsIgnoreCase(ChromeCastManager.getInstance().getCastedDevice()))
                    return;
                MediaRouter.RouteInfo routeInfo = listRouteInfoRemote.get(position);

                // The router switch and the casted-device update happen only when the currently
                // recorded cast device is among the remote routes and is selected; otherwise only
                // the select call below runs.
                for (MediaRouter.RouteInfo route : listRouteInfoRemote) {
                    if (route.getId().equalsIgnoreCase(ChromeCastManager.getInstance().getCastedDevice()) && route.isSelected() ) {
                        mMediaRouter.selectRoute(routeInfo);
                        ChromeCastManager.getInstance().setCastedDevice(routeInfo.getId());
                    }
                }
                // The tapped route is selected and the dialog closed in either case.
                listRouteInfoRemote.get(position).select();
                dismiss();

            }

        });
        return dialog;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnStopCasting) {
            for (MediaRouter.RouteInfo route : listRouteInfo) {                 // loop list device
                if (route.isSelected() ) {
                    // For a selected route, the router is unselected and the no-device marker is
                    // stored, so ChromeCastManager reports that nothing is being cast.
                    mMediaRouter.unselect(1);
                    ChromeCastManager.getInstance().setCastedDevice("CHROME_NONE_CAST_DEVICE");
                    dismiss();
                }
            }
        } else if (id == R.id.btnCancel) {
            dismiss();
        }
    }


    private void getRemoteRouteInfoList() {
        // Without a route list, the method returns before listRouteInfoRemote is created.
        if (listRouteInfo == null) {
            return;
        }
        listRouteInfoRemote = new ArrayList<MediaRouter.RouteInfo>();
        for (MediaRouter.RouteInfo route : listRouteInfo) {
            // supportsControlCategory() to narrow down the routes that support
            // remote playback
            if (route.supportsControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)) {
                listRouteInfoRemote.add(route);
            }
        }
    }

    private static class ViewHolder {
        TextView txtDeviceName;
        CheckBox checkBox;
    }


    public class Adapter extends SimpleListAdapter<MediaRouter.RouteInfo> {

        public Adapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row views are inflated and cached in a holder only when no recycled row is supplied;
            // a recycled row reuses the holder stored in its tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_device_list_cast, parent, false);
                holder = new ViewHolder();
                holder.txtDeviceName = (TextView) convertView.findViewById(R.id.txtDeviceName);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkId);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MediaRouter.RouteInfo device = (MediaRouter.RouteInfo) getItem(position);

            if (device != null) {
                if (device.getName() != null) {
                    holder.txtDeviceName.setText(device.getName());
                }

                // The checkbox mirrors the route's selected state and is set both ways because
                // rows are recycled.
                if (device.isSelected()) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            }

            return convertView;
        }
    }


}
