/*
 * Shows a paged list of announcement mails and marks each one as new until the user opens it. On
 * first display it either fetches the first page through PlatformLoader or rebuilds from a
 * response this instance already holds. updateList fills the adapter, the read ids stored in
 * SharedPreferences are loaded into AnnounceManager, and then loadData sets the unread badge and
 * wires item clicks. Stopping a scroll at the end of the list calls needLoading, which fetches the
 * next offset and appends it to the rows already shown. Local broadcasts add or remove margin on
 * the root view while a cast control bar is shown or hidden.
 */
package com.belretra.viettelphone.ui.fragment.announce;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.adapter.SimpleListAdapter;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.dialog.ProgressDialogFragment;
import com.belretra.viettelottcommons.loader.PlatformLoader;
import com.belretra.viettelottcommons.manager.ChromeCastManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Mail;
import com.belretra.viettelottcommons.resource.MultiLingualText;
import com.belretra.viettelottcommons.resource.response.MailListRes;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelottcommons.util.PictureAPI;
import com.belretra.viettelottcommons.util.TimeUtil;
import com.belretra.viettelottcommons.util.WindDataConverter;
import com.belretra.viettelottcommons.widget.FontButtonView;
import com.belretra.viettelottcommons.widget.ObjectSerializer;
import com.belretra.viettelphone.MainApp;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.listener.ScrollCallback;
import com.belretra.viettelphone.manager.AnnounceManager;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.fragment.ProfileFragment;
import com.belretra.viettelphone.ui.fragment.profile.ProfileBaseFragment;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class AnnouncementListFragment extends ProfileBaseFragment implements WindmillCallback, ScrollCallback {
    private static final String TAG = AnnouncementListFragment.class.getSimpleName();

    public static final String CLASS_NAME = AnnouncementListFragment.class.getName();
    public static final String TYPE = CLASS_NAME + ".TYPE";

    private ImageView imvBack;

    private View view;
    private ListView listView;
    private NavigationActivity mActivity;
    private Adapter mAdapter;
    private FontButtonView btnNumber;
    private LocalBroadcastManager mBroadcastManager = null;

    private ProgressDialogFragment mProgressDialogFragment = null;

    private Map<Integer, ItemTarget> mTargetPool = new HashMap<>();

    /**
     * Asks the activity to remove or add margin on this fragment's root view when the cast control
     * bar disappears or appears. It only receives while registered, between onResume and onPause.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if("CAST_CONTROL_GONE".equals(action)){
                mActivity.reMoveMarginViewGoneCastControl(view);
            } else if("CAST_CONTROL_VISIBLE".equals(action)){
                mActivity.marginViewWhenDisplayCastControl(view);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("CAST_CONTROL_GONE");
        filter.addAction("CAST_CONTROL_VISIBLE");
        mBroadcastManager.registerReceiver(mReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        mBroadcastManager.unregisterReceiver(mReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBroadcastManager.unregisterReceiver(mReceiver);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a NavigationActivity, or this cast throws. The adapter is created here,
        // before onCreateView, so initView can attach it to the list.
        mActivity = (NavigationActivity) activity;
        mAdapter = new Adapter(activity.getLayoutInflater());
        // onResume and onPause use this manager, and onAttach always runs before them, so it is
        // non-null there.
        mBroadcastManager = LocalBroadcastManager.getInstance(mActivity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.annouce_list_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView needs both the view from onCreateView and mActivity from onAttach, which is why
        // it runs here and not earlier.
        initView(view);
        // While casting, any cast margin is cleared first and then added back only if the control
        // bar is visible, so the final margin matches the bar's current state.
        if (ChromeCastManager.getInstance().isChromeCastState()) {
            mActivity.removeMarginforCastControlView();
        }
        if (ChromeCastManager.getInstance().isChromeCastState() && mActivity.isCastControlVisible()) {
            mActivity.marginViewWhenDisplayCastControl(view);
        }
    }

    /**
     * The badge counts unread mails as the server total minus every stored read id, not only the
     * ids in this response. Example: a total of 12 with 5 stored ids shows "7"; with 12 or more
     * stored ids the badge becomes INVISIBLE, which keeps its layout space.
     */
    private void loadData(MailListRes mails) {
        int numberMailNW = mails.getTotal();

        int listSelectedSize = AnnounceManager.getInstance().getListSelectedId().size();
        int numberMailNoReader = numberMailNW - listSelectedSize;
        if ( numberMailNoReader > 0) {
            btnNumber.setVisibility(View.VISIBLE);
            btnNumber.setText(numberMailNoReader+"");
        } else {
            btnNumber.setVisibility(View.INVISIBLE);
        }


        // The listener is set again on each loadData call. It takes the Mail at the clicked
        // position, records it as read, and passes it as a Parcelable under "ANNOUCEMENT_MAIL" to
        // a new detail fragment.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Mail object = (Mail) mAdapter.getItem(position);
                // The read state is saved before navigating, so the new marker and the badge
                // reflect it when the user comes back.
                addSelectAnnouce(object.getId());
                AnnounceDetailFragment announceDetailFragment = new AnnounceDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("ANNOUCEMENT_MAIL", object);
                announceDetailFragment.setArguments(bundle);
                gotoFragment(announceDetailFragment, ProfileFragment.TAG_ANNOUNCEMENT_DETAIL);
            }
        });
    }

    private void initView(View view) {
        btnNumber = (FontButtonView) view.findViewById(R.id.btnNumber);
        imvBack = (ImageView) view.findViewById(R.id.imvBack);
        imvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        listView = (ListView) view.findViewById(R.id.listview);
        listView.setSelector(R.drawable.bg_default_selector);
        listView.setDivider(new ColorDrawable(0xff313131));
        listView.setDividerHeight(1);
        // The listener is given this fragment as its ScrollCallback, so reaching the end of the
        // list calls needLoading here.
        listView.setOnScrollListener(new AnnoucementScrollCallback(this));
        listView.setAdapter(mAdapter);

        //show data
        mType = "notice,program,channel,event,information";
        // The network is used when the manager has not loaded yet or mListRes holds no rows. The
        // first request uses mOffset, which starts at 0, and its result arrives in this fragment's
        // onSuccess, onError or onFailure.
        if (!AnnounceManager.getInstance().isLoaded() || mListRes.getData() == null || mListRes.getData().isEmpty()) {
            showProgress();
            PlatformLoader.getInstance().getMailList(mType, mOffset, this);
        }else {
            updateView(mListRes);
        }
    }

    /**
     * Recycles rows through a ViewHolder stored as the view tag. Each row shows the name in
     * WindmillConfiguration.LANGUAGE, the reformatted license start date, an icon loaded by
     * Picasso, and a new marker for ids that are not in the read list.
     */
    public class Adapter extends SimpleListAdapter<Mail> {

        public Adapter(LayoutInflater layoutInflater) {
            super(layoutInflater);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Child views are looked up only when a row is first inflated; recycled rows take
            // their holder from the tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_announce, parent, false);
                holder = new ViewHolder();
                holder.alerIcon = (ImageView) convertView.findViewById(R.id.alert_icon);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.expiredText = (TextView) convertView.findViewById(R.id.expired_text);
                holder.imvNew = (ImageView)convertView.findViewById(R.id.imvNew);

                holder.title.setLineSpacing(1, 1.2f);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Mail mail = (Mail) getItem(position);
            holder.title.setText(mail.getName(WindmillConfiguration.LANGUAGE));
            holder.date.setText(TimeUtil.changeDateStringFormat(mail.getLicense_start(), "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy.MM.dd"));

            // The anonymous Callback needs a final reference. A failed icon load sets the image to
            // GONE, so the row gives up its icon space.
            final ViewHolder iconHolder = holder;
            Picasso.with(AnnouncementListFragment.this.getContext())
                    .load(PictureAPI.getInstance().getPictureUrl(mail.getId()))
                    .into(holder.alerIcon, new Callback() {
                        @Override
                        public void onSuccess() {
                            iconHolder.alerIcon.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                            iconHolder.alerIcon.setVisibility(View.GONE);

                        }
                    });

            if(AnnounceManager.getInstance().getListSelectedId().contains(mail.getId())){
                holder.imvNew.setVisibility(View.GONE);
            }else{
                holder.imvNew.setVisibility(View.VISIBLE);
            }

            long enddate = TimeUtil.getLongTime(mail.getLicense_end(), WindDataConverter.WINDMILL_SERVER_TIME_FORMAT);
            holder.expiredText.setVisibility(View.GONE);
            return convertView;
        }
    }

    /**
     * A Picasso Target that holds one mail; only onPrepareLoad does anything, and it shows the
     * progress indicator.
     */
    private class ItemTarget implements Target {
        private final com.belretra.viettelottcommons.resource.Mail mail;

        ItemTarget(com.belretra.viettelottcommons.resource.Mail mail) {
            this.mail = mail;
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            showProgress();
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        }
    }

    private void goToMenu(String serviceId) {
    }

    private void watchVideo(Mail mail) {
    }

    private void tuneToChannel(String serviceId) {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mTargetPool.clear();
    }

    /**
     * The last first-page response. It starts as a fresh MailListRes, and initView treats its data
     * as missing when it is null or empty.
     */
    private MailListRes mListRes = new MailListRes();


    private MailListRes fakedata() {

        MultiLingualText name1 = new MultiLingualText(WindmillConfiguration.LANGUAGE, "this is title");
        MultiLingualText description1 = new MultiLingualText(WindmillConfiguration.LANGUAGE, "this is description,this is description,this is description,this is description,this is description,this is description,this is description,this is description,this is description,this is description");
        ArrayList<MultiLingualText> listName = new ArrayList<>();
        listName.add(name1);
        ArrayList<MultiLingualText> listDes = new ArrayList<>();
        listDes.add(description1);

        Mail mail = new Mail();
        mail.setName(listName);
        mail.setDescription(listDes);
        mail.setLicense_start("2017.04.30");
        mail.setId("asdfgh");

        Mail mail1 = new Mail();
        mail1.setName(listName);
        mail1.setDescription(listDes);
        mail1.setLicense_start("2017.04.30");
        mail.setId("sdfg");

        Mail mail2 = new Mail();
        mail2.setName(listName);
        mail2.setDescription(listDes);
        mail2.setLicense_start("2017.04.30");
        mail2.setId("dfgh");

        Mail mail3 = new Mail();
        mail3.setName(listName);
        mail3.setDescription(listDes);
        mail3.setLicense_start("2017.04.30");
        mail3.setId("ert");

         ArrayList<Mail> listMail = new ArrayList<Mail>();
        listMail.add(mail);
        listMail.add(mail1);
        listMail.add(mail2);
        listMail.add(mail3);
        MailListRes mailListRes = new MailListRes();
        mailListRes.setData(listMail);
        mailListRes.setTotal(4);


        return mailListRes;
    }


    /**
     * The comma-separated mail categories, set in initView and sent unchanged with every page
     * request.
     */
    private String mType;

    @Override
    public void onSuccess(Object data) {
        mActivity.hideProgress();
        MailListRes mails = (MailListRes) data;
        mListRes = mails;
        AnnounceManager.getInstance().setLoaded(true);
        updateList(mails);
        AnnounceManager.getInstance().setSelectedAnnouceList(getAnnouceShare());
        loadData(mails);
    }

    /**
     * Follows the same steps as onSuccess, but for a response already held, without hiding
     * progress or changing the loaded flag.
     */
    private void updateView(MailListRes mailListRes) {
        updateList(mailListRes);
        AnnounceManager.getInstance().setSelectedAnnouceList(getAnnouceShare());
        loadData(mailListRes);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        mActivity.hideProgress();
        MainApp.showAlertDialogNetwork(getContext(), getChildFragmentManager(), null);
    }

    @Override
    public void onError(ApiError error) {
        mActivity.hideProgress();
        setErrorText(error);
        MainApp.showAlertDialog(getContext(), getChildFragmentManager(), error);
    }

    /**
     * The paging step. Each needLoading asks for mOffset + 30, so pages start at offsets 0, 30, 60
     * and so on.
     */
    private static final int DEFAULT_OFFSET = 30;

    /**
     * The server total from the latest response. The scroll listener stops paging once every item
     * is loaded.
     */
    private int totalSize = 0;

    /**
     * The offset of the last page that loaded; it moves forward only when a request succeeds.
     */
    private int mOffset = 0;

    /**
     * Replaces the adapter contents with an array copy of the response rows. mails is pointed at
     * the response list so needLoading can append to it. If data is null, the adapter keeps its
     * old rows but mails becomes null.
     */
    private void updateList(MailListRes list) {
        totalSize = list.getTotal();
        mails = list.getData();
        if (mails != null) {
            mAdapter.setList(mails.toArray(new Mail[mails.size()]));
        }
    }

    private String setErrorText(ApiError error) {
        return error.getError().getMessage();
    }


    public static class ViewHolder {
        ImageView alerIcon;
        TextView title;
        TextView date;
        TextView expiredText;
        ImageView imvNew;
    }

    /**
     * The rows loaded so far. Each updateList call replaces this with the list from the response.
     */
    private ArrayList<Mail> mails = new ArrayList<Mail>();
    /**
     * Blocks overlapping page requests: set when a request starts, and cleared on success, failure
     * or error.
     */
    private boolean readMore = false;

    private class AnnoucementScrollCallback implements AbsListView.OnScrollListener {
        private ScrollCallback mCallback;
        private int lastIdx = 0;

        public AnnoucementScrollCallback(ScrollCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Load the next page once scrolling stops at the end of the list
            if (scrollState == SCROLL_STATE_IDLE) {
                Logger.print(this,"onScrollStateChanged view.getLastVisiblePosition() : " + view.getLastVisiblePosition());
                Logger.print(this,"onScrollStateChanged lastIdx : " + lastIdx);
                Logger.print(this,"onScrollStateChanged readMore : " + readMore);
                Logger.print(this,"onScrollStateChanged totalSize : " + totalSize);
                // Loads the next page only when the last visible row is the final item, no request
                // is pending, mOffset has not passed the total, and the server has more items.
                // Example: 30 rows, total 45, last visible index 29 gives 29+1 == 30, 0 <= 45 and
                // 45 > 30, so it loads; with a total of 30 the check 30 > 30 fails and paging
                // stops.
                if ((view.getLastVisiblePosition() + 1 == lastIdx) && !readMore && mOffset <= totalSize && (totalSize > lastIdx)) {
                    readMore = true;
                    mCallback.needLoading();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Records the current item count so the idle check compares the last visible row
            // against it.
            this.lastIdx = totalItemCount;
        }
    }

    /**
     * Uses its own callback so that the fragment's first-page onSuccess, which replaces mListRes
     * and rereads preferences, is not run for later pages.
     */
    @Override
    public void needLoading() {
        showProgress();
        // The offset stays local until the request succeeds, so a failed page is asked for again
        // at the same offset.
        int offset = mOffset + DEFAULT_OFFSET;

        PlatformLoader.getInstance().getMailList(mType, offset, new WindmillCallback() {
            @Override
            public void onSuccess(Object data) {
                mActivity.hideProgress();
                mOffset = offset;
                readMore = false;
                MailListRes list = (MailListRes) data;
                // The new page is added after the rows already held, and the merged list goes to
                // updateList, which refreshes the adapter with all rows and updates totalSize. If
                // mails is null, the page is shown alone.
                if (list.getData() != null && mails != null) {
                    mails.addAll(list.getData());
                    list.setData(mails);
                }
                updateList(list);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                mActivity.hideProgress();
                readMore = false;
                MainApp.showAlertDialogNetwork(getContext(), getChildFragmentManager(), null);
            }

            @Override
            public void onError(ApiError error) {
                mActivity.hideProgress();
                readMore = false;
                MainApp.showAlertDialog(getContext(), getChildFragmentManager(), error);
            }
        });
    }

    public static final String SHARED_PREFS_ANNOUCE = "SHARED_PREFS_ANNOUCE";
    public static final String TASK_ANNOUCE = "TASK_ANNOUCE";

    /**
     * Adds the id to AnnounceManager, then serializes the manager's whole read list into
     * preferences under TASK_ANNOUCE. commit writes synchronously, and it still runs if
     * serialization throws, which leaves the stored value unchanged.
     */
    private void addSelectAnnouce(String id) {
        AnnounceManager.getInstance().setSelectedAnnouce(id);
        SharedPreferences savedSharedPrefs = getContext().getSharedPreferences(SHARED_PREFS_ANNOUCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = savedSharedPrefs.edit();
        try {
            editor.putString(TASK_ANNOUCE,
                    ObjectSerializer.serialize(AnnounceManager.getInstance().getListSelectedId()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        editor.commit();
    }

    /**
     * The default is a serialized empty list, so the first run yields an empty list. If an
     * IOException occurs, the empty list created beforehand is returned.
     */
    private ArrayList<String> getAnnouceShare() {
        SharedPreferences savedSharedPrefs = getContext().getSharedPreferences(SHARED_PREFS_ANNOUCE, Context.MODE_PRIVATE);
        ArrayList<String> mSelectedListTasks = new ArrayList<>();
        try {
            mSelectedListTasks = (ArrayList<String>)ObjectSerializer.deserialize(savedSharedPrefs.getString(TASK_ANNOUCE,
                    ObjectSerializer.serialize(new ArrayList<String>())));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mSelectedListTasks;
    }

}
