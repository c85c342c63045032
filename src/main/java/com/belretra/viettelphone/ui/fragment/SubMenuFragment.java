/*
 * Shows the child menus of one Menu as a vertical RecyclerView list and routes clicks from the
 * list's item views either to the fragment listener or to NavigationActivity. A click on a VOD is
 * passed on directly. A click on a category first fetches that category's VODs and passes on the
 * first one. Search clicks go through startSearch, which shrinks or removes any overlay before
 * opening search. While the fragment is resumed, it listens for local cast-control broadcasts and
 * has the activity shift its root view's bottom margin. It also sends an ad log once per distinct
 * value that the adapter reports through sendLogCallback.
 */
package com.belretra.viettelphone.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.def.entry.EntryPathLogImpl;
import com.belretra.viettelottcommons.loader.PlaybackLoader;
import com.belretra.viettelottcommons.loader.ProgramLoader;
import com.belretra.viettelottcommons.manager.ChromeCastManager;
import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.manager.MyContentManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Category;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.Recycler.SubMenuAdapter;
import com.belretra.viettelphone.ui.activity.NavigationActivity;

import java.util.ArrayList;

import retrofit2.Call;

public class SubMenuFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener {
    public static final String CLASS_NAME = SubMenuFragment.class.getName();

    /**
     * Stores the menu on the field only; no arguments bundle is set, so mCurrentMenu holds
     * whatever was passed here until initView reads it.
     */
    public static SubMenuFragment newInstance(Menu menu) {
        SubMenuFragment fragment = new SubMenuFragment();
        fragment.setCurrentMenu(menu);
        return fragment;
    }

    private Context context;
    private SubMenuAdapter subMenuAdapter = null;
    protected Menu mCurrentMenu = null;
    private LocalBroadcastManager mBroadcastManager;
    private View convertView;
    private NavigationActivity navigationActivity;


    /**
     * Registered in onResume and unregistered in onPause. It asks the activity to add or remove
     * the bottom margin on convertView, so it relies on onAttach and onCreateView having run.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("CAST_CONTROL_GONE".equals(action)) {
                navigationActivity.reMoveMarginViewGoneCastControl(convertView);
            } else if ("CAST_CONTROL_VISIBLE".equals(action)) {
                navigationActivity.marginViewWhenDisplayCastControl(convertView);
            }
        }
    };

    public void setCurrentMenu(Menu menu) {
        this.mCurrentMenu = menu;
    }

    public SubMenuFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a NavigationActivity; any other activity fails this cast with a
        // ClassCastException.
        navigationActivity = (NavigationActivity) getActivity();
        mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept in convertView because initView, the receiver and
        // onActivityCreated all use it after this returns; context is used later for the layout
        // manager.
        convertView = inflater.inflate(R.layout.fragment_sub_menu, container, false);
        context = inflater.getContext();
        return convertView;
    }

    private void marginViewWhenDisplayCastControl(View view) {
        FrameLayout.LayoutParams lpView = (FrameLayout.LayoutParams) convertView.getLayoutParams();
        lpView.setMargins(0, 0, 0, 120);
        convertView.setLayoutParams(lpView);
    }

    private void reMoveMarginViewGoneCastControl(View view) {
        FrameLayout.LayoutParams lpView = (FrameLayout.LayoutParams) convertView.getLayoutParams();
        lpView.setMargins(0, 0, 0, 0);
        convertView.setLayoutParams(lpView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs here because it needs convertView and context from onCreateView and mListener,
        // which is passed to the adapter.
        initView(convertView);
        // The receiver only reacts to later broadcasts, so a cast control that is already showing
        // is handled here when the view is created.
        if (ChromeCastManager.getInstance().isChromeCastState() && navigationActivity.isCastControlVisible()) {
            navigationActivity.marginViewWhenDisplayCastControl(convertView);
        }
    }

    private void initView(View view) {
        RecyclerView recyclerview = (RecyclerView) view.findViewById(R.id.subMenuListView);

        // The fragment passes itself as both the click listener and the editor listener, so the
        // adapter's item views report back to onClick and onEditorAction.
        subMenuAdapter = new SubMenuAdapter(getChildFragmentManager(), recyclerview, this, this, mListener, sendLogCallback);
        recyclerview.setAdapter(subMenuAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerview.setLayoutManager(layoutManager);
        // If the list is null or empty, setMenuList is not called and the adapter keeps whatever
        // it started with.
        ArrayList<Menu> list = MenuManager.getInstance().getListChilds(mCurrentMenu, false);
        if (list != null && list.size() > 0) {
            subMenuAdapter.setMenuList(list);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // The tag carries each click's payload. Untagged views are dropped here, which also lets
        // the search branches call toString on the tag without a null check.
        if (v.getTag() == null) return;
        int viewId = v.getId();
        if (viewId == R.id.btnMore) {
            mListener.onFragmentMenuInteraction(v.getTag());
        } else if (viewId == R.id.id_vodList) {
            Object tag = v.getTag();
            // Any tag that is not a Vod is cast to Category, so a tag of another type throws a
            // ClassCastException.
            if (tag instanceof Vod) {
                EntryPathLogImpl.getInstance().setSubPath(((Vod) tag).getMenuPath());
                mListener.onFragmentVodInteraction((Vod) tag);
            } else {
                Category category = (Category) tag;
                EntryPathLogImpl.getInstance().setSubPath(category.getMenuPath());
                showProgress();
                // Only the first element of the returned data is used, and it is handed to the
                // listener as if the user had picked that VOD.
                ProgramLoader.getInstance().getCategoryVod(category.getId(), 0, 1, new WindmillCallback<ProgramList>() {
                    @Override
                    public void onSuccess(ProgramList result) {
                        // Once the fragment is detached, getString and getChildFragmentManager
                        // cannot be used, so only the activity's progress is hidden.
                        if (getActivity() == null) {
                            navigationActivity.hideProgress();
                            return;
                        }
                        // A null result, null data or an empty list all lead to the
                        // cannotWatchContent alert instead of playback.
                        if (result != null && result.getData() != null && !result.getData().isEmpty()) {
                            Vod vod = result.getData().get(0);
                            mListener.onFragmentVodInteraction(vod);
                        } else {
                            MainApp.showAlertDialog(
                                    getContext(),
                                    getChildFragmentManager(),
                                    "",
                                    getString(R.string.cannotWatchContent),
                                    new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {

                                        }
                                    });
                        }
                        // The progress indicator is hidden after either branch, but only while the
                        // fragment is still attached.
                        hideProgress();
                    }

                    @Override
                    public void onError(ApiError error) {
                        if (getActivity() == null) {
                            navigationActivity.hideProgress();
                            return;
                        }
                        MainApp.showAlertDialog(getContext(), getChildFragmentManager(), error);
                        hideProgress();
                    }

                    @Override
                    public void onFailure(Call<ProgramList> call, Throwable t) {
                        if (getActivity() == null) {
                            navigationActivity.hideProgress();
                            return;
                        }
                        MainApp.showAlertDialogNetwork(getContext(), getChildFragmentManager(), null);
                        hideProgress();
                    }
                });
            }
        } else if (viewId == R.id.searchLayout) {
            // Clicks on the search layout itself are ignored.
        } else if (viewId == R.id.btnSearchBottom) {
            // For each of these three ids, the keyword is taken from the tag's toString.
            startSearch(v.getTag().toString());
        } else if (viewId == R.id.search_bottom) {
            startSearch(v.getTag().toString());
        } else if (viewId == R.id.imv_search_close) {
            startSearch(v.getTag().toString());
        }

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME search action is handled, and a keyword that is blank after trimming is
        // ignored. The method returns true in every case, so every editor action is consumed.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String keyword = v.getText().toString().trim();
            if (!"".equals(keyword)) {
                mListener.onFragmentSearchKeyword(keyword);
            }
        }
        return true;
    }

    /**
     * Before search opens, the overlay is settled. A playing player is minimized if it is not
     * already minimized, while a stopped player or any other overlay fragment is removed. The
     * search fragment is opened in every case.
     */
    protected void startSearch(String keyword) {
        Fragment fragment = checkOverlayFragment();
        if (fragment != null) {
            if (fragment instanceof BasePlayerFragment) {
                BasePlayerFragment pf = (BasePlayerFragment) fragment;
                if (pf.isPlaying()) {
                    if (!pf.isMinimized()) {
                        pf.minimize();
                    }
                } else {
                    ((NavigationActivity) getActivity()).removeOverlayFragment();
                }
            } else {
                ((NavigationActivity) getActivity()).removeOverlayFragment();
            }
        }
        ((NavigationActivity) getActivity()).setupSearchFragment(keyword, null);
    }

    /**
     * Sends at most one log per distinct result. The enable flag must be set and the value must be
     * absent from the shared map in MyContentManager; it is recorded after sending, so a repeated
     * value is skipped. Errors and failures are ignored.
     */
    private WindmillCallback<String> sendLogCallback = new WindmillCallback<String>() {
        @Override
        public void onSuccess(String result) {
            // Appending an empty string turns the result into a String key; the result null check
            // in the condition below keeps a null result from being sent.
            String maid = result + "";
            if (MyContentManager.getInstance().isSendLogSubCastisEnable() && result != null && !MyContentManager.getInstance().getHashMidAndBotImpression().containsKey(maid)) {
                sendLog(maid);
                MyContentManager.getInstance().getHashMidAndBotImpression().put(maid, true);
                Logger.print("TAG", "TAG midAndBotPromotionCallback");

            }
        }

        @Override
        public void onError(ApiError error) {
        }

        @Override
        public void onFailure(Call<String> call, Throwable t) {
        }
    };

    private void sendLog(String maid) {
        // A null value is dropped before it reaches PlaybackLoader.
        if (maid == null)
            return;
        PlaybackLoader.getInstance().sendAdsLogs(maid);
    }


    protected final String BUNDLE_KEYWORD = "keyword";

    @Override
    public void onResume() {
        super.onResume();
        // Sending is allowed only while the fragment is resumed; onPause turns it off again.
        MyContentManager.getInstance().enableSendLogSubFragment(true);
        navigationActivity.setTabSelectCurrentMenu();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CAST_CONTROL_GONE");
        intentFilter.addAction("CAST_CONTROL_VISIBLE");
        mBroadcastManager.registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        MyContentManager.getInstance().enableSendLogSubFragment(false);
        if (subMenuAdapter != null) {
            // Detaches the adapter's page listener so it stops firing while the fragment is
            // paused.
            subMenuAdapter.removeOnPageChangeListener();
        }
        mBroadcastManager.unregisterReceiver(mReceiver);
        // Called after sending is disabled, so no new impression is logged during the reset.
        MyContentManager.getInstance().resetImpressionLogBanner();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // LocalBroadcastManager returns without effect for a receiver it does not hold, so this
        // call changes nothing when onPause already unregistered it.
        mBroadcastManager.unregisterReceiver(mReceiver);
    }
}
