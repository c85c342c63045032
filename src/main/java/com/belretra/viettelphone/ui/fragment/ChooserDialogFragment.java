/*
 * Cast device picker that replaces the MediaRouter chooser dialog. For LEVEL1 users it opens the
 * login/pairing flow instead and dismisses its placeholder dialog once the activity exists. For
 * other users it lists only routes that support remote playback. Tapping an unselected route
 * stores its id in ChromeCastManager, selects the route in MediaRouter and closes. The host must
 * be a NavigationActivity, because onAttach casts to it and onCreateDialog uses it.
 */
package com.belretra.viettelphone.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.MediaRouteChooserDialogFragment;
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
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.manager.ChromeCastManager;
import com.belretra.viettelottcommons.widget.FontButtonView;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public class ChooserDialogFragment extends MediaRouteChooserDialogFragment implements View.OnClickListener {

    NavigationActivity navigationActivity;
    private ListView listDevices;
    private FontButtonView btnStopCasting, btnCancel;
    private MediaRouter mMediaRouter;
    private GoogleApiClient mApiClient;
    private List<MediaRouter.RouteInfo> listRouteInfo;
    private ArrayList<MediaRouter.RouteInfo> listRouteInfoRemote;
    private Adapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        navigationActivity = (NavigationActivity) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateDialog runs before this point and returns a bare Dialog for LEVEL1 users, so
        // this dismisses that placeholder.
        if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL1) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanseState) {
        // A Dialog must still be returned, so a plain empty one is created after starting the
        // pairing flow.
        if (AuthManager.currentLevel() == AuthManager.UserLevel.LEVEL1) {
            navigationActivity.showLoginPairingDialog(false);
            return new Dialog(getActivity());
        }
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.chooser_dialog_connect);
        // Back presses and outside touches cannot close it; only Cancel or picking a route does.
        dialog.setCancelable(false);
        View v = dialog.getWindow().getDecorView();
        listDevices = (ListView) v.findViewById(R.id.listDevices);
        btnStopCasting = (FontButtonView) v.findViewById(R.id.btnStopCasting);
        btnCancel = (FontButtonView) v.findViewById(R.id.btnCancel);
        // The stop-casting button is shown but disabled and dimmed to 0.33 alpha, and no click
        // listener is set on it.
        btnStopCasting.setEnabled(false);
        btnStopCasting.setAlpha(0.33f);
        btnCancel.setOnClickListener(this);
        mMediaRouter = MediaRouter.getInstance(navigationActivity);
        listRouteInfo = mMediaRouter.getRoutes();
        // Must run before the adapter is built, because it fills listRouteInfoRemote from
        // listRouteInfo.
        getRemoteRouteInfoList();
        adapter = new Adapter(navigationActivity.getLayoutInflater());
        // The array keeps the list's order, so adapter positions match listRouteInfoRemote indexes
        // in the click handler.
        adapter.setList(listRouteInfoRemote
                .toArray(new MediaRouter.RouteInfo[listRouteInfoRemote.size()]));
        listDevices.setAdapter(adapter);
        listDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the route that is already selected does nothing and leaves the dialog
                // open.
                if (listRouteInfoRemote.get(position).isSelected())
                    return;
                // The id is recorded before the route is selected and the dialog dismissed.
                ChromeCastManager.getInstance().setCastedDevice(listRouteInfoRemote.get(position).getId());
                adapter.notifyDataSetChanged();
                listRouteInfoRemote.get(position).select();
                dismiss();
            }
        });
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                dismiss();
                break;
        }

    }

    /**
     * Returns early when there are no routes, leaving listRouteInfoRemote unchanged. Otherwise it
     * builds a new list of the routes that support CATEGORY_REMOTE_PLAYBACK.
     */
    private void getRemoteRouteInfoList() {
        if (listRouteInfo == null)
            return;
        listRouteInfoRemote = new ArrayList<>();
        for (MediaRouter.RouteInfo routeInfo : listRouteInfo) {
            if (routeInfo.supportsControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)) {
                listRouteInfoRemote.add(routeInfo);
            }
        }
    }

    /**
     * List adapter that shows each route's name and checks its box when the route is selected.
     */
    public class Adapter extends SimpleListAdapter<MediaRouter.RouteInfo> {

        public Adapter(LayoutInflater inflater) {
            super(inflater);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated once and their views cached in a ViewHolder; recycled rows
            // reuse that holder.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_device_list_cast, parent, false);
                holder = new ViewHolder();
                holder.txtDeviceName = (TextView) convertView.findViewById(R.id.txtDeviceName);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkId);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final MediaRouter.RouteInfo route = (MediaRouter.RouteInfo) getItem(position);
            if (route != null) {
                if (route.getName() != null) {
                    holder.txtDeviceName.setText(route.getName());
                }
                // The checked state is set both ways because a recycled row keeps the state of the
                // route it last showed.
                if (route.isSelected())
                    holder.checkBox.setChecked(true);
                else
                    holder.checkBox.setChecked(false);
            }
            return convertView;
        }

    }

    private static class ViewHolder {
        TextView txtDeviceName;
        CheckBox checkBox;

    }


}
