/*
 * Builds the rows of a home-screen RecyclerView: a top promotion pager, an on-air channel row, an
 * optional recommendation row, one category row per entry of the HOTMOVIE campaign data list,
 * promotion banners placed in the middle and near the end, a type B recommendation row and a
 * search footer. WindmillConfiguration.isUseCastisPromotion picks one of two layouts, and
 * getItemCount, getItemViewType and onBindViewHolder each branch on it. getItemCount also
 * recomputes midPromotionNumber and maxPromotionNumber, and in the Castis layout it stores the
 * banner start index in MyContentManager, so the type and bind methods depend on a count call
 * having run first. Holders for rows that change later are kept in fields, so that refreshResume
 * and refreshRecommendChannel can update them without a rebind.
 */
package com.belretra.viettelphone.adapter.Recycler;

import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.CampaignLoader;
import com.belretra.viettelottcommons.manager.MyContentManager;
import com.belretra.viettelottcommons.resource.CampaignData;
import com.belretra.viettelottcommons.resource.Campaigns;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelphone.AppConfig;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.RecyclerViewHoler.ContentsBottomViewHolder;
import com.belretra.viettelphone.adapter.RecyclerViewHoler.Home.HomeProgramViewHolder;
import com.belretra.viettelphone.adapter.RecyclerViewHoler.Home.HomePromotionViewHolder;
import com.belretra.viettelphone.adapter.RecyclerViewHoler.Home.RecommendViewHolder;
import com.belretra.viettelphone.adapter.RecyclerViewHoler.Home.RecommendViewHolderTypeB;
import com.belretra.viettelphone.adapter.RecyclerViewHoler.OnAirChannelViewHolder;
import com.belretra.viettelphone.adapter.RecyclerViewHoler.PromotionViewHolderTypeA;
import com.belretra.viettelphone.adapter.RecyclerViewHoler.PromotionViewHolderTypeB;
import com.belretra.viettelphone.listener.OnFragmentInteractionListener;
import com.belretra.viettelphone.ui.fragment.HomeFragment;
import com.belretra.viettelphone.ui.fragment.item.OnAirFragment;

public class HomeProgramAdapter extends RecyclerView.Adapter {


    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    private final int TYPE_PROMOTION = 0;
    private final int TYPE_PROGRAM = 1;// category viewholder
    private final int TYPE_SEARCH = 2;//bottom search bar viewholder
    private final int TYPE_TOPAIR = 3;
    private final int TYPE_ONAIR_CHANNEL = 4;// question on air channel viewholder

    private final int TYPE_TOP_PROMOTION = 4;
    private final int TYPE_MID_PROMOTION = 5;
    private final int TYPE_BOT_PROMOTION = 6;//promotion bottom viewholder
    private final int TYPE_BYW_TYPE_B = 7;

    /**
     * Number of fixed rows before the first category row, with or without the recommendation row;
     * numberOfSubType starts from one of these.
     */
    private final int NO_RECOMMEND = 2;
    private final int HAS_RECOMMEND = 3;

    private FragmentManager fm = null;
    private RecyclerView mParentsView = null;
    private OnFragmentInteractionListener mCallback = null;
    private View.OnClickListener onClickMenu;
    private TextView.OnEditorActionListener mEditorActionListener = null;
    private WindmillCallback sendLogCallBack;
    /**
     * Each of these fields keeps the last holder of its kind that was created or bound, so the
     * refresh methods can reach it after binding.
     */
    HomeProgramViewHolder resumeHolder;
    RecommendViewHolderTypeB resumeRecommendTypeB;
    RecommendViewHolder resumeRecommend;
    OnAirChannelViewHolder resumeOnAirChannel;
    HomePromotionViewHolder homePromotionViewHolder;
    /**
     * Offset from an adapter position to a category index. It is fixed once in the constructor, so
     * later changes to the top promotion flag do not change it.
     */
    private int numberOfSubType;

    public HomeProgramAdapter(FragmentManager fm, RecyclerView mParentsView
            , OnFragmentInteractionListener mCallback
            , View.OnClickListener onClickMenu
            , TextView.OnEditorActionListener mEditorActionListener
            , WindmillCallback sendLogCallBack) {
        this.fm = fm;
        this.mParentsView = mParentsView;
        this.mCallback = mCallback;
        this.onClickMenu = onClickMenu;
        this.mEditorActionListener = mEditorActionListener;
        this.sendLogCallBack = sendLogCallBack;
        // Example: with the recommendation row this is 3 (promotion, on-air, recommendation), so
        // position 3 binds category index 0.
        this.numberOfSubType = AppConfig.isHasNewRecommendation ? HAS_RECOMMEND : NO_RECOMMEND;
        // In the Castis layout the top promotion row exists only when MyContentManager reports
        // one, so one fewer row comes before the categories when it is absent.
        if (WindmillConfiguration.isUseCastisPromotion) {
            numberOfSubType = MyContentManager.getInstance().isHasCastisPromotionTOP() ? numberOfSubType : numberOfSubType - 1;
        }
    }

    /**
     * This listener is passed to the on-air holder when that holder is created, so it has to be
     * set before the list first lays out.
     */
    private OnAirFragment.OnItemChannelClickListener onItemChannelOnAirClickListener;

    public void setOnItemChannelOnAirClickListener(OnAirFragment.OnItemChannelClickListener onItemChannelClickListener) {
        this.onItemChannelOnAirClickListener = onItemChannelClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_PROMOTION) {
            View view = inflater.inflate(R.layout.viewpager_promotion, parent, false);
            // The pager gets its full configured size only in these cases. Otherwise it keeps its
            // slot but is 1 pixel tall.
            if ((WindmillConfiguration.isOptimizeLoadMenu && HomeFragment.displayCount == 1) || MyContentManager.getInstance().isHasCastisPromotionTOP()) {
                view.setLayoutParams(new RelativeLayout.LayoutParams(WindmillConfiguration.promotionWidth, WindmillConfiguration.promotionHeight));
            } else {
                view.setLayoutParams(new RelativeLayout.LayoutParams(WindmillConfiguration.promotionWidth, 1));
            }
            // Kept so that removeOnPageChangeListener and refreshHomePromotion can reach the pager
            // later.
            homePromotionViewHolder = new HomePromotionViewHolder(view, fm, onClickPromotion, false);
            return homePromotionViewHolder;
        } else if (viewType == TYPE_TOPAIR) {
            View view = inflater.inflate(R.layout.viewholder_top_air, parent, false);
            return new RecommendViewHolder(view, inflater, onClickMenu);

        } else if (viewType == TYPE_BYW_TYPE_B) {
            View view = inflater.inflate(R.layout.viewholder_rcm_typeb, parent, false);
            return new RecommendViewHolderTypeB(view, inflater, onClickMenu);

        } else if (viewType == TYPE_ONAIR_CHANNEL) {
            View view = inflater.inflate(R.layout.onair_holder, parent, false);
            resumeOnAirChannel = new OnAirChannelViewHolder(view, fm, onClickMenu, onItemChannelOnAirClickListener);
            return resumeOnAirChannel;
        } else if (viewType == TYPE_PROGRAM) {
            View view = inflater.inflate(R.layout.viewholder_program_land_list, parent, false);
            return new HomeProgramViewHolder(view, inflater, onClickMenu);

        } else if (viewType == TYPE_MID_PROMOTION) {
            // The mid and bottom banners inflate the same layout. The Castis branch uses the type
            // B holder, which also receives the log callback.
            if (WindmillConfiguration.isUseCastisPromotion) {
                View view = inflater.inflate(R.layout.promotion_banner_type_a, parent, false);
                return new PromotionViewHolderTypeB(view, inflater, 2, onClickPromotion, sendLogCallBack);
            }else {
                View view = inflater.inflate(R.layout.promotion_banner_type_a, parent, false);
                return new PromotionViewHolderTypeA(view, inflater, 2, onClickPromotion);
            }
        } else if (viewType == TYPE_BOT_PROMOTION) {
            if (WindmillConfiguration.isUseCastisPromotion) {
                View view = inflater.inflate(R.layout.promotion_banner_type_a, parent, false);
                return new PromotionViewHolderTypeB(view, inflater, 2, onClickPromotion, sendLogCallBack);
            } else {
                View view = inflater.inflate(R.layout.promotion_banner_type_a, parent, false);
                return new PromotionViewHolderTypeA(view, inflater, 3, onClickPromotion);
            }
        } else {
            // Any view type not matched above, including TYPE_SEARCH, gets the bottom holder with
            // the search field and scroll buttons.
            View view = inflater.inflate(R.layout.viewholder_bottom, parent, false);
            return new ContentsBottomViewHolder(view, mEditorActionListener, parent.getContext(), fm, onClickMenu);
        }
    }


    /**
     * Does nothing until the promotion pager holder has been created.
     */
    public void removeOnPageChangeListener() {
        if (homePromotionViewHolder != null) {
            homePromotionViewHolder.removeOnPageChangeListener();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (WindmillConfiguration.isUseCastisPromotion) {
            return getViewTypeCastis(position);

        }
        return getViewType(position);
    }
    /**
     * Rebinds row 0 only when the pager exists and a Castis top promotion is present.
     */
    public void refreshHomePromotion() {
        if (this.homePromotionViewHolder != null) {
            if (MyContentManager.getInstance().isHasCastisPromotionTOP()) {
                // This call is not only a check: getItemCastisCount also recomputes the banner
                // positions and reinitialises the home promotion map in MyContentManager.
                if (getItemCastisCount() > 0) {
                    notifyItemChanged(0);
                }
            }
        }
    }

    private int getViewTypeCastis(int position) {

        // Rows 0 to 2 shift by one depending on the top promotion. Without it, on-air moves to row
        // 0 and the recommendation row, if enabled, moves to row 1.
        if (position == 0) {
            return MyContentManager.getInstance().isHasCastisPromotionTOP() ? TYPE_PROMOTION : TYPE_ONAIR_CHANNEL;

        } else if (position == 1) {
            if (MyContentManager.getInstance().isHasCastisPromotionTOP()) {
                return TYPE_ONAIR_CHANNEL;

            } else {
                return AppConfig.isHasNewRecommendation ? TYPE_TOPAIR : TYPE_PROGRAM;
            }

        } else if (position == 2) {
            if (MyContentManager.getInstance().isHasCastisPromotionTOP()) {
                return AppConfig.isHasNewRecommendation ? TYPE_TOPAIR : TYPE_PROGRAM;
            } else {
                return TYPE_PROGRAM;
            }

        } else if (position <= MyContentManager.getInstance().getStartPromotionBanner()) {
            // Rows up to and including the banner start index stored by getItemCastisCount are
            // categories.
            return TYPE_PROGRAM;
        } else if (MyContentManager.getInstance().getStartPromotionBanner() < position && position < this.maxPromotionNumber) {
            // Inside the banner range, a row is a banner only if the home promotion map has an
            // entry at that position. Example: with a start of 5 and 3 mid banners the range is 6
            // to 10, and any row in it without a map entry is a category.
            if (MyContentManager.getInstance().getHashHomePromotion().get(position) == null) {
                Logger.print("TAG", "TAG init position null i " + position);

                return TYPE_PROGRAM;
            } else {
                Logger.print("TAG", "TAG init position not null i " + position);
                return TYPE_MID_PROMOTION;
            }
        } else if (position == getItemCount() - 3) {
            // The last three rows are checked only after the banner range. With a bottom promotion
            // they are type B, bottom banner and search; without one they are category, type B and
            // search.
            return MyContentManager.getInstance().isHasCastisPromotionBOT() ? TYPE_BYW_TYPE_B : TYPE_PROGRAM;

        } else if (position == getItemCount() - 2) {
            return MyContentManager.getInstance().isHasCastisPromotionBOT() ? TYPE_BOT_PROMOTION : TYPE_BYW_TYPE_B;

        } else if (position == getItemCount() - 1) {
            return TYPE_SEARCH;
        }

        return TYPE_PROGRAM;
    }

    /**
     * SDP layout: rows 0 to 2 are fixed and row 3 is a program unless the mid banner falls there,
     * one mid banner at midPromotionNumber, then the bottom rows. getItemCount recomputes
     * midPromotionNumber.
     */
    private int getViewType(int position) {
        if (position == 0) {
            return TYPE_PROMOTION;
        } else if (position == 1) {
            return TYPE_ONAIR_CHANNEL;
        } else if (position == 2) {
            return AppConfig.isHasNewRecommendation ? TYPE_TOPAIR : TYPE_PROGRAM;

        } else if (getNumberOfSdpPromotionMID() > 0 && position == midPromotionNumber) {
            return TYPE_MID_PROMOTION;
        } else if (position <= 3) {
            return TYPE_PROGRAM;
        } else if (position == getItemCount() - 3) {
            return getNumberOfSdpPromotionBOT() > 0 ? TYPE_BYW_TYPE_B : TYPE_PROGRAM;

        } else if (position == getItemCount() - 2) {
            return getNumberOfSdpPromotionBOT() > 0 ? TYPE_BOT_PROMOTION : TYPE_BYW_TYPE_B;
        } else if (position == getItemCount() - 1) {
            return TYPE_SEARCH;
        }

        return TYPE_PROGRAM;

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Binds nothing while the HOTMOVIE campaign data is absent. In the non-Castis layout
        // getItemCount returns 0 in that case.
        if (CampaignLoader.getInstance().getCampaignGroupResDisplay().getData("package.campaign://OTT.MAIN.HOTMOVIE") == null) {
            return;
        }

        if (WindmillConfiguration.isUseCastisPromotion) {
            bindViewCastis(holder, position);

        } else {
            bindViewHolderNormal(holder, position);
        }
    }

    private void bindViewCastis(final RecyclerView.ViewHolder holder, final int position) {

        // The top promotion row gets no data here.
        if (position == 0) {
            //promotion top

        } else if (position == 1) {
            if (MyContentManager.getInstance().isHasCastisPromotionTOP()) {
                //Nothing
            } else {
                if (AppConfig.isHasNewRecommendation) {
                    resumeRecommend = (RecommendViewHolder) holder;
                    resumeRecommend.setSrc();
                }
                else {
                    // Without a top promotion or a recommendation row, numberOfSubType is 1, so
                    // row 1 maps to category index 0.
                    initViewCategory(holder, position - numberOfSubType);
                }
            }
        } else if (position == 2) {
            if (MyContentManager.getInstance().isHasCastisPromotionTOP()) {
                if (AppConfig.isHasNewRecommendation) {
                    resumeRecommend = (RecommendViewHolder) holder;
                    resumeRecommend.setSrc();
                }
                else {
                    initViewCategory(holder, position - numberOfSubType);
                }
            } else {
                initViewCategory(holder, position - numberOfSubType);
            }

        } else if (position <= MyContentManager.getInstance().getStartPromotionBanner()) {
            initViewCategory(holder, position - numberOfSubType);

        } else if (MyContentManager.getInstance().getStartPromotionBanner() < position && position < this.maxPromotionNumber) {
            // delta counts the rows passed since the banner start. Halving it gives the banners
            // already passed, on the basis that banners and categories alternate in this range.
            int delta = position - MyContentManager.getInstance().getStartPromotionBanner();
            Logger.print("TAG", "TAG delta " + delta);
            if (MyContentManager.getInstance().getHashHomePromotion().get(position) == null) {
                Logger.print("TAG", "TAG delta/2  " + (delta / 2) + " position " + position + "  numberOfSubType " + numberOfSubType);
                // Example: with numberOfSubType 3 and a start of 5, a category at row 9 has delta
                // 4, so it binds index 9 - 3 - 2 = 4.
                initViewCategory(holder, (position - numberOfSubType) - delta / 2);
            } else {
                initViewHomePromotion(holder, position);
            }
        } else if (position == getItemCount() - 3) {
            if (MyContentManager.getInstance().isHasCastisPromotionBOT()) {
                resumeRecommendTypeB = (RecommendViewHolderTypeB) holder;
                resumeRecommendTypeB.setSrc();
            } else {
                // Past the banner range, all mid banners (at most 5) lie above this row, so their
                // count is subtracted as well.
                initViewCategory(holder, (position - numberOfSubType) - getNumberOfPromotionMID());
            }

        } else if (position == getItemCount() - 2) {
            if (MyContentManager.getInstance().isHasCastisPromotionBOT()) {
                // The bottom banner always shows the first entry of the Castis bottom list.
                initViewHomePromotionBot(holder);
            } else {
                resumeRecommendTypeB = (RecommendViewHolderTypeB) holder;
                resumeRecommendTypeB.setSrc();
            }

        } else if (position == getItemCount() - 1) {
            initViewBottom(holder);
        } else {
            // Example: with numberOfSubType 3 and 3 mid banners, row 11 binds category index 11 -
            // 3 - 3 = 5.
            initViewCategory(holder, (position - numberOfSubType) - getNumberOfPromotionMID());
        }
    }

    /**
     * Rows 0 and 1 (promotion and on-air) get no binding here.
     */
    private void bindViewHolderNormal(final RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {

        } else if (position == 1) {

        } else if (position == 2) {
            if (AppConfig.isHasNewRecommendation) {
                resumeRecommend = (RecommendViewHolder) holder;
                resumeRecommend.setSrc();
            }
            else {
                initViewCategory(holder, position - numberOfSubType);
            }
        } else if (position < midPromotionNumber) {
            // When there is no mid banner, midPromotionNumber is 0, so this branch never runs and
            // the branch below handles every later row.
            initViewCategory(holder, position - numberOfSubType);
        } else if (getNumberOfSdpPromotionMID() <= 0 || position != midPromotionNumber) {
            //Bottom


            if (position == getItemCount() - 3) {
                // The mid banner row itself is skipped by the condition above, and rows after it
                // subtract the single mid row.
                if (getNumberOfSdpPromotionBOT() > 0) {
                    resumeRecommendTypeB = (RecommendViewHolderTypeB) holder;
                    resumeRecommendTypeB.setSrc();
                } else {
                    initViewCategory(holder, (position - numberOfSubType) - getNumberOfSdpPromotionMID());
                }


            } else if (position == getItemCount() - 2) {
                // With a bottom promotion this row is the SDP bottom banner, which gets no data
                // here.
                if (getNumberOfSdpPromotionBOT() <= 0) {
                    resumeRecommendTypeB = (RecommendViewHolderTypeB) holder;
                    resumeRecommendTypeB.setSrc();
                }
            } else if (position == getItemCount() - 1) {
                initViewBottom(holder);
            } else {
                // Example: with 10 categories, a mid and a bottom banner and a recommendation row,
                // the count is 17 and mid is row 8, so row 9 binds index 9 - 3 - 1 = 5 and row 13
                // binds index 9.
                initViewCategory(holder, (position - numberOfSubType) - getNumberOfSdpPromotionMID());
            }
        }

    }

    /**
     * The listener is replaced on each bind. Scroll-to-top and search are handled here, and every
     * other click goes to the menu listener.
     */
    private void initViewBottom(final RecyclerView.ViewHolder holder) {
        ((ContentsBottomViewHolder) holder).setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.btnScrollTop) {
                    mParentsView.smoothScrollToPosition(0);
                } else if (view.getId() == R.id.btnSearchBottom) {
                    mParentsView.smoothScrollToPosition(mParentsView.getHeight());
                } else {
                    onClickMenu.onClick(view);
                }
            }
        });
    }

    /**
     * Casts the holder and the map entry; getViewTypeCastis only gives TYPE_MID_PROMOTION where
     * the map entry is non-null.
     */
    private void initViewHomePromotion(RecyclerView.ViewHolder holder, int position) {
        ((PromotionViewHolderTypeB) holder).setPlacement((Placement) MyContentManager.getInstance().getHashHomePromotion().get(position));
    }

    private void initViewHomePromotionBot(RecyclerView.ViewHolder holder) {
        ((PromotionViewHolderTypeB) holder).setPlacement((Placement) MyContentManager.getInstance().getListCastisPromotionHomeBOT().get(0));
    }

    /**
     * The index is a position in the HOTMOVIE campaign data list, already adjusted by the caller
     * for leading and banner rows.
     */
    private void initViewCategory(RecyclerView.ViewHolder holder, int position) {
        HomeProgramViewHolder holderListProgram = (HomeProgramViewHolder) holder;
        CampaignData resData = (CampaignData) CampaignLoader.getInstance().getCampaignGroupResDisplay().getData("package.campaign://OTT.MAIN.HOTMOVIE").getData().get(position);
        if (resData != null) {
            holderListProgram.setSrc(resData);
        }
        // Only the last category with the "custom" action that was bound is remembered, so
        // refreshResume refreshes that row alone.
        if (resData != null && resData.getAction() != null && resData.getAction().equals("custom")) {
            resumeHolder = holderListProgram;
        }
    }


    /**
     * Updates the remembered holders directly instead of notifying the adapter, and skips any that
     * have not been created yet.
     */
    public void refreshResume() {
        if (resumeHolder != null) {
            resumeHolder.refreshResume(true);
        }
        if (resumeRecommend != null) {
            resumeRecommend.setSrc();
        }
        if (resumeOnAirChannel != null) {
            resumeOnAirChannel.updateOnAirChannel();
        }
    }

    public void refreshRecommendChannel() {
        if (resumeOnAirChannel != null)
            resumeOnAirChannel.updateOnAirChannel();
    }

    /**
     * In the Castis layout, a count of 0 comes back without running getItemCastisCount, so the
     * banner positions and map are not recomputed.
     */
    @Override
    public int getItemCount() {
        if (WindmillConfiguration.isUseCastisPromotion) {
            return CampaignLoader.getInstance().isHasGroupData() ? getItemCastisCount() : 0;
        } else {
            if (CampaignLoader.getInstance().getCampaignGroupResDisplay() == null
                    || CampaignLoader.getInstance().getCampaignGroupResDisplay().getData("package.campaign://OTT.MAIN.HOTMOVIE") == null) {
                // midPromotionNumber is reset so that bindViewHolderNormal treats no row as a mid
                // banner.
                midPromotionNumber = 0;
                return 0;
            } else {
                // Count = categories + the top promotion row (always present) + SDP MID and BOT
                // promotions (each counts at most 1)
                // + on-air + optional recommendation + one type B row + search footer.
                int count = CampaignLoader.getInstance().getCampaignGroupResDisplay().getData("package.campaign://OTT.MAIN.HOTMOVIE").getData().size()
                        + 1 + getNumberOfSdpPromotionMID() + getNumberOfSdpPromotionBOT()
                        + 1
                        + (AppConfig.isHasNewRecommendation ? 1 : 0)
                        + 1
                        + 1;
                // Example: a count of 17 puts the mid banner at row 8 (17 / 2 with integer
                // division).
                if (getNumberOfSdpPromotionMID() > 0) {
                    midPromotionNumber = count / 2;
                } else {
                    midPromotionNumber = 0;
                }

                return count;
            }
        }

    }

    /**
     * Written by getItemCount and getItemCastisCount and read by the view type and bind methods.
     * maxPromotionNumber is an exclusive upper bound of the Castis banner range.
     */
    private int midPromotionNumber = 0;
    private int maxPromotionNumber = 0;


    private int getItemCastisCount() {
        if (!CampaignLoader.getInstance().isHasGroupData()) {
            return 0;
        }
        // Rows = categories + Castis promotions (top 0/1, mid up to 5, bottom 0/1) + on-air +
        // optional recommendation + type B + search.
        int count = CampaignLoader.getInstance().getCampaignGroupResDisplay().getData("package.campaign://OTT.MAIN.HOTMOVIE").getData().size() +
                getNumberOfPromotionCastis() + 1 + (AppConfig.isHasNewRecommendation ? 1 : 0) + 1 + 1;

        Logger.print("TAG", "TAG getItemCastisCount " + count + " getNumberOfPromotionCastis " + getNumberOfPromotionCastis());
        // Centres the banner block among the non-banner rows. Example: with 10 categories, top, 3
        // mid and bottom promotions and a recommendation row, the count is 19 and this gives (19 -
        // 5) / 2 - 5 / 2 = 5.
        this.midPromotionNumber = (count - getNumberOfPromotionCastis()) / 2 - getNumberOfPromotionCastis() / 2;
        // A start at or below the fixed leading rows is moved down by one row.
        midPromotionNumber = midPromotionNumber > this.numberOfSubType ? midPromotionNumber : midPromotionNumber + 1;
        // Shared with MyContentManager, and read back by getViewTypeCastis and bindViewCastis.
        MyContentManager.getInstance().setStartPromotionBanner(midPromotionNumber);
        // Each mid banner reserves two rows. Example: a start of 5 with 3 mid banners gives an
        // exclusive end of 11.
        maxPromotionNumber = midPromotionNumber + getNumberOfPromotionMID() * 2;//an banner ra giua page


        // Called every time the count is computed, and after the start index has been stored.
        MyContentManager.getInstance().initHashHomePromotion();

        return count;
    }

    /**
     * The mid list adds at most 5 rows, whatever its size.
     */
    private int getNumberOfPromotionCastis() {
        return (MyContentManager.getInstance().isHasCastisPromotionTOP() ? 1 : 0) //TYPE_TOP_PROMOTION
                + (MyContentManager.getInstance().isHasCastisPromotionMID() ?
                (MyContentManager.getInstance().getListCastisPromotionHomeMID().size() > 5 ? 5 : MyContentManager.getInstance().getListCastisPromotionHomeMID().size()) : 0) // TYPE_MID_PROMOTION
                + (MyContentManager.getInstance().isHasCastisPromotionBOT() ? 1 : 0);//TYPE_BOT_PROMOTION;
    }

    /**
     * In the Castis layout the mid list is capped at 5. Otherwise the full size of the SDP mid
     * list is returned, unlike getNumberOfSdpPromotionMID, which returns 0 or 1.
     */
    private int getNumberOfPromotionMID() {
        if (WindmillConfiguration.isUseCastisPromotion) {
            if (MyContentManager.getInstance().getListCastisPromotionHomeMID() != null) {
                return MyContentManager.getInstance().getListCastisPromotionHomeMID().size() > 5 ? 5 : MyContentManager.getInstance().getListCastisPromotionHomeMID().size();
            }
        } else if (MyContentManager.getInstance().getListCampainsMID() != null) {
            return MyContentManager.getInstance().getListCampainsMID().size();
        }
        return 0;
    }

    private int getNumberOfPromotionTOP() {
        return WindmillConfiguration.isUseCastisPromotion &&
                MyContentManager.getInstance().isHasCastisPromotionTOP() ? 1 : 0;
    }

    /**
     * In the Castis layout a non-null bottom list counts as 1 even when it is empty.
     */
    private int getNumberOfPromotionBOT() {
        if (WindmillConfiguration.isUseCastisPromotion) {
            if (MyContentManager.getInstance().getListCastisPromotionHomeBOT() != null) {
                return 1;
            }
        } else if (MyContentManager.getInstance().getListCampainsBOT() != null) {
            return MyContentManager.getInstance().getListCampainsBOT().size();
        }
        return 0;
    }


    private int getNumberOfSdpPromotionTotal() {
        return getNumberOfSdpPromotionTOP() + getNumberOfSdpPromotionMID() + getNumberOfSdpPromotionBOT();
    }

    private int getNumberOfSdpPromotionTOP() {
        return MyContentManager.getInstance().getTotalCampaigns() == 0 ? 0 : 1;
    }

    /**
     * Returns 1 for any non-empty list, because the SDP layout reserves a single mid row. The
     * bottom variant below works the same way.
     */
    private int getNumberOfSdpPromotionMID() {
        return MyContentManager.getInstance().getListCampainsMID() == null || MyContentManager.getInstance().getListCampainsMID().size() == 0 ? 0 : 1;
    }

    private int getNumberOfSdpPromotionBOT() {
        return MyContentManager.getInstance().getListCampainsBOT() == null || MyContentManager.getInstance().getListCampainsBOT().size() == 0 ? 0 : 1;
    }

    /**
     * Receives clicks from the promotion holders and dispatches on the type of the clicked view's
     * tag. Tags of any other type are ignored.
     */
    private View.OnClickListener onClickPromotion = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object obj = view.getTag();
            if (obj instanceof Campaigns) {
                mCallback.onFragmentCampaignInteraction((Campaigns) obj);
            } else if (obj instanceof Vod) {
                mCallback.onFragmentVodInteraction((Vod) obj);
            } else if (obj instanceof Placement) {
                mCallback.onFragmentPlaceInteraction((Placement) obj);
            }
        }
    };

}
