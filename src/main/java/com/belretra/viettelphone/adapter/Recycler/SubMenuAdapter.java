/*
 * Builds a vertical sub-menu list that mixes menu rows with promotion banners, a leading slot and
 * a final bottom row, in one of two layouts chosen by WindmillConfiguration.isUseCastisPromotion.
 * getItemCount works out the row count and, as a side effect, the banner positions
 * (midPromotionNumber, maxPromotionNumber and the start stored in MyContentManager).
 * getItemViewType and onBindViewHolder then read those positions to decide whether a row is a
 * banner or which menu index it shows. Type and bind results only agree once getItemCount has run
 * against the current menus and promotion lists. Banner clicks share one listener that forwards
 * the view's tag by its type.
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
import com.belretra.viettelottcommons.resource.Campaigns;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.RecyclerViewHoler.ContentsBottomViewHolder;
import com.belretra.viettelphone.adapter.RecyclerViewHoler.Home.HomePromotionViewHolder;
import com.belretra.viettelphone.adapter.RecyclerViewHoler.PromotionViewHolderTypeA;
import com.belretra.viettelphone.adapter.RecyclerViewHoler.PromotionViewHolderTypeB;
import com.belretra.viettelphone.adapter.RecyclerViewHoler.SubMenu.SubMenuProgramListViewHolder;
import com.belretra.viettelphone.adapter.RecyclerViewHoler.SubMenu.SubMenuSpaceViewHolder;
import com.belretra.viettelphone.listener.OnFragmentInteractionListener;

import java.util.ArrayList;

public class SubMenuAdapter extends RecyclerView.Adapter{

    /**
     * Row type codes returned by getItemViewType; onCreateViewHolder tests only program, space,
     * MID and BOT, so TYPE_SEARCH rows fall to its last branch and get the bottom holder.
     */
    private final int TYPE_SPACE = 0;
    private final int TYPE_PROGRAM = 1;
    private final int TYPE_SEARCH = 2;

    private final int TYPE_TOP_PROMOTION = 4;
    private final int TYPE_MID_PROMOTION = 5;
    private final int TYPE_BOT_PROMOTION = 6;


    /**
     * Menus shown as program rows; while null, getItemCount returns 0. A row's menu index is its
     * position minus the leading row and any banners above it.
     */
    private ArrayList<Menu> mGroupRes = null;

    private FragmentManager fm = null;
    private RecyclerView mParentsView = null;
    private View.OnClickListener mCallback = null;
    private TextView.OnEditorActionListener mEditorActionListener = null;
    /**
     * Written by getItemCount. In the Castis layout midPromotionNumber is the start of the MID
     * window and maxPromotionNumber its exclusive end; in the older layout midPromotionNumber is
     * the single MID banner's position.
     */
    private int midPromotionNumber = 0;
    private int maxPromotionNumber = 0;
    private OnFragmentInteractionListener callbackInteraction;
    private WindmillCallback sendLogCallback;
    /**
     * Holds only the pager built in the Castis branch, so removeOnPageChangeListener can reach it;
     * the older layout's pager holder is not stored.
     */
    HomePromotionViewHolder homePromotionViewHolder;


    public SubMenuAdapter(FragmentManager m, RecyclerView r, View.OnClickListener l, TextView.OnEditorActionListener el, OnFragmentInteractionListener callback,WindmillCallback callbackLog) {
        fm = m;
        mParentsView = r;
        mCallback = l;
        mEditorActionListener = el;

        callbackInteraction = callback;
        sendLogCallback = callbackLog;

        // numberOfSubType is how many rows come before the first menu: 1 in the older layout (the
        // space row), and in the Castis layout 1 only if a TOP promotion takes position 0,
        // otherwise 0 so the first menu sits at position 0.
        numberOfSubType =1;
        if (WindmillConfiguration.isUseCastisPromotion) {
            numberOfSubType = MyContentManager.getInstance().isHasCastisSubPromotionTOP()?1:0;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;

        //view create 구간
        if (viewType == TYPE_PROGRAM) {
            View v = inflater.inflate(R.layout.viewholder_program_land_list, parent, false);
            viewHolder = new SubMenuProgramListViewHolder(v, inflater, mCallback);
        } else if (viewType == TYPE_SPACE) {

            //ViettelTV 리뉴얼 버전 처리
            if(WindmillConfiguration.isUseCastisPromotion) {
                View v = inflater.inflate(R.layout.viewpager_promotion, parent, false);
                // Sizes the pager from the configured promotion width and height rather than the
                // inflated layout's params.
                v.setLayoutParams(new RelativeLayout.LayoutParams(WindmillConfiguration.promotionWidth, WindmillConfiguration.promotionHeight));
                homePromotionViewHolder = new HomePromotionViewHolder(v, fm, onClickPromotion, true);
                viewHolder = homePromotionViewHolder;
            }
            //Previous 버전 처리
            else if(!MyContentManager.getInstance().isHasCampaignTop()){
                View v = inflater.inflate(R.layout.layout_space, parent, false);
                viewHolder = new SubMenuSpaceViewHolder(v);
            }else{
                View v = inflater.inflate(R.layout.viewpager_promotion, parent, false);
                v.setLayoutParams(new RelativeLayout.LayoutParams(WindmillConfiguration.promotionWidth, WindmillConfiguration.promotionHeight));
                viewHolder = new HomePromotionViewHolder(v,fm, onClickPromotion,true);
            }

        } else if (viewType == TYPE_MID_PROMOTION) {
            if (WindmillConfiguration.isUseCastisPromotion) {
                View v = inflater.inflate(R.layout.promotion_banner_type_a, parent, false);

                // Castis banners also receive the log callback; the older holders get only the
                // click listener.
                viewHolder = new PromotionViewHolderTypeB(v, inflater, 2, onClickPromotion,sendLogCallback);
            } else {
                View v = inflater.inflate(R.layout.promotion_banner_type_a, parent, false);
                viewHolder = new PromotionViewHolderTypeA(v, inflater, 2, onClickPromotion);
            }
        }else if (viewType == TYPE_BOT_PROMOTION) {
            if (WindmillConfiguration.isUseCastisPromotion) {
                View v = inflater.inflate(R.layout.promotion_banner_type_a, parent, false);
                viewHolder = new PromotionViewHolderTypeB(v, inflater, 3, onClickPromotion,sendLogCallback);
            } else {
                View v = inflater.inflate(R.layout.promotion_banner_type_a, parent, false);
                viewHolder = new PromotionViewHolderTypeA(v, inflater, 3, onClickPromotion);
            }
        } else {
            // Reached by TYPE_SEARCH, which is always the last row.
            View v = inflater.inflate(R.layout.viewholder_bottom, parent, false);
            viewHolder = new ContentsBottomViewHolder(v, mEditorActionListener, parent.getContext(), fm, mCallback);
        }
        //리턴
        return viewHolder;
    }

    /**
     * Detaches the pager listener of the stored Castis TOP holder; does nothing if none was
     * created.
     */
    public void removeOnPageChangeListener(){
        if(homePromotionViewHolder!=null){
            homePromotionViewHolder.removeOnPageChangeListener();
        }
    }

    @Override
    public int getItemViewType(int position) {

        if(WindmillConfiguration.isUseCastisPromotion){
            return getViewTypeCastis(position);
        }
        return getViewType(position);

    }

    /**
     * Castis row plan, e.g. 6 menus with TOP, two MID and BOT: getItemCount gives 11 rows, start 1
     * and end 5. Position 0 is the TOP pager, 1 a program, 2 to 4 a MID banner or a program
     * depending on the sub-promotion map, 9 BOT, 10 the bottom row, the rest programs.
     */
    private int getViewTypeCastis(int position) {
        if (position == getItemCount() - 1) {
            return TYPE_SEARCH;
        } else if (position == 0) {
            if(MyContentManager.getInstance().isHasCastisSubPromotionTOP())
            return TYPE_SPACE;
            else{
                return TYPE_PROGRAM;
            }
        }else if(position <= MyContentManager.getInstance().getStartPromotionBanner()){
            return TYPE_PROGRAM;
        }else if (MyContentManager.getInstance().getStartPromotionBanner() < position && position < maxPromotionNumber) {

            // The map is looked up by adapter position; a window position without an entry is a
            // program row.
            if(MyContentManager.getInstance().getHashSubPromotion().get(position)==null){
                return TYPE_PROGRAM;
            }else{
                return TYPE_MID_PROMOTION;
            }
        }else if(position ==  getItemCount()-2){
                if(WindmillConfiguration.isUseCastisPromotion&&getNumberOfPromotionBOT()>0) {
                    return TYPE_BOT_PROMOTION;
                }else
                    return TYPE_PROGRAM;
        }

        else {
            if (position == getItemCount() - 1) {
                return TYPE_SEARCH;
            } else {
                return TYPE_PROGRAM;
            }
        }
    }

    /**
     * Older layout. Rows 1 to 3 are programs unless the MID slot falls there. There is at most one MID banner, at
     * midPromotionNumber. There is at most one BOT banner, just above the search row.
     */
    private int getViewType(int position){
        if (position == getItemCount() - 1) {
            return TYPE_SEARCH;
        } else if (position == 0) {
            return TYPE_SPACE;
        }else if (position <=3 && position != midPromotionNumber) {
            return TYPE_PROGRAM;
        } else if ( getNumberOfSdpPromotionMID() > 0 && position == midPromotionNumber) {
            return TYPE_MID_PROMOTION;
        }else if (getNumberOfSdpPromotionBOT() > 0 && ( position == (getItemCount() - 1 - getNumberOfSdpPromotionBOT()))){
            return TYPE_BOT_PROMOTION;
        }else {
            if (position == getItemCount() - 1) {
                return TYPE_SEARCH;
            } else {
                return TYPE_PROGRAM;
            }
        }
    }


    /**
     * Keeps the passed list and rebinds everything; row count and banner positions are recomputed
     * by the next getItemCount.
     */
    public void setMenuList(ArrayList<Menu> list) {
        mGroupRes = list;
        notifyDataSetChanged();
    }




    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(WindmillConfiguration.isUseCastisPromotion){
            onBindViewCastis(holder,position);
        }else{
            onBindViewHolderNormal(holder,position);
        }
    }

    private void onBindViewCastis(RecyclerView.ViewHolder holder, int position) {
        // Binds a menu at position 0 only without a TOP promotion; numberOfSubType is then 0, so
        // the index is 0. With TOP the pager holder gets nothing here.
        if(position == 0){
            if(!MyContentManager.getInstance().isHasCastisSubPromotionTOP()) {
                initViewCategory(holder, position - numberOfSubType);
            }
        }else if(position <= MyContentManager.getInstance().getStartPromotionBanner()){
            initViewCategory(holder, position - numberOfSubType);
        }else if (MyContentManager.getInstance().getStartPromotionBanner() < position && position < maxPromotionNumber) {
            // Each two steps past the start use up one banner row. In the plan above, if banners
            // sit at 2 and 4, position 3 has distToStart 2 and shows menu 3 - 1 - 1 = 1, right
            // after position 1's menu 0.
            int distToStart = position - MyContentManager.getInstance().getStartPromotionBanner();

            if(MyContentManager.getInstance().getHashSubPromotion().get(position)==null){
                initViewCategory(holder, position - numberOfSubType - distToStart / 2);

            }else {
                initViewPromotion(holder,position);
            }
        }
        else if (position == getItemCount() - 2&&MyContentManager.getInstance().isHasCastisSubPromotionBOT()) {
            initViewPromotionBot(holder);
        } else if (position == getItemCount() - 1) {
            initViewBottom(holder);
        }

        else {
            // Past the window every MID banner lies above, so the index drops by their count: with
            // one leading row and two MID banners, position 5 shows menu 2.
            initViewCategory(holder, position - numberOfSubType - getNumberOfPromotionMID());
        }

    }


    /**
     * Older-layout binding; space and banner rows keep what onCreateViewHolder gave them. With 6
     * menus and both MID and BOT campaigns there are 10 rows and midPromotionNumber 5. Positions 1
     * to 4 show menus 0 to 3, 5 is MID, 6 and 7 show menus 4 and 5 (position minus 2), 8 is BOT
     * and 9 the bottom row.
     */
    private void onBindViewHolderNormal(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            //first item is space
        } else if (position < midPromotionNumber) {
            initViewCategory(holder, position - numberOfSubType);
        } else if (getNumberOfSdpPromotionMID() > 0 && position == midPromotionNumber) {
            //Promotion MID
        } else if (midPromotionNumber < position && position < (getItemCount() - 1 - getNumberOfSdpPromotionBOT())) {
            initViewCategory(holder, position - numberOfSubType - getNumberOfSdpPromotionMID());
        }else if (getNumberOfSdpPromotionBOT() > 0 && position == (getItemCount() - 1 - getNumberOfSdpPromotionBOT())){
            //Promotion BOT
        }else if (position == getItemCount() - 1) {
            initViewBottom(holder);
        } else {
            initViewCategory(holder, position - numberOfSubType);
        }
    }




    /**
     * The scroll-top button scrolls the parent list back to the first row; any other click from
     * the bottom row goes to the shared click listener.
     */
    private void initViewBottom(RecyclerView.ViewHolder holder) {
        ((ContentsBottomViewHolder) holder).setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.btnScrollTop) {
                    mParentsView.smoothScrollToPosition(0);
                } else {
                    mCallback.onClick(view);
                }
            }
        });
    }

    /**
     * The map entry for this position is cast to Placement; getViewTypeCastis only gives
     * TYPE_MID_PROMOTION where that entry is non-null.
     */
    private void initViewPromotion(RecyclerView.ViewHolder holder, int position) {

        ((PromotionViewHolderTypeB) holder).setPlacement((Placement) MyContentManager.getInstance().getHashSubPromotion().get(position));

    }
    private void initViewPromotionBot(RecyclerView.ViewHolder holder) {
        //bot Promotion은 1개만 들어간다.
        ((PromotionViewHolderTypeB) holder).setPlacement((Placement) MyContentManager.getInstance().getListCastisPromotionSubBOT().get(0));
    }

    /**
     * The holder must be the program holder, and number must be a valid index into mGroupRes.
     */
    private void initViewCategory(RecyclerView.ViewHolder holder, int number) {
        Menu mMenu = mGroupRes.get(number);
        ((SubMenuProgramListViewHolder) holder).setSrc(mMenu);
    }


    @Override
    public int getItemCount() {
        if (mGroupRes == null) {
            return 0;
        } else {
            // RecyclerView calls this often and getItemViewType calls it for every row, so the
            // banner window is recomputed and the sub-promotion map in MyContentManager
            // reinitialised on each call.
            if(WindmillConfiguration.isUseCastisPromotion){
                int numberOfPromotions = getNumberOfPromotion();
                // menus + bottom item + promotions; MID banners start around the middle
                int itemNumber = mGroupRes.size() + 1 + numberOfPromotions;
                // Half the non-banner rows minus half the banners, in integer division: 6 menus
                // and 4 promotions give (11 - 4) / 2 - 4 / 2 = 1.
                midPromotionNumber = (itemNumber-numberOfPromotions )/ 2 - (numberOfPromotions/2);
                MyContentManager.getInstance().setStartPromotionBanner(midPromotionNumber);
                MyContentManager.getInstance().initHashSubPromotion();

                // Each MID banner spans two window rows (banner plus menu), so two MID banners
                // after start 1 end the window at 5.
                maxPromotionNumber =  midPromotionNumber+ 2*getNumberOfPromotionMID();

                return itemNumber;
            }

           // The older layout shows nothing until CampaignLoader has a campaign group display.
           if (CampaignLoader.getInstance().getCampaignGroupResDisplay() == null){
                midPromotionNumber = 0;
                return 0;
            }else{
                // Menus plus the space and bottom rows plus at most one MID and one BOT banner;
                // MID goes at half the total.
                int itemNumber = mGroupRes.size() + 2 + getNumberOfSdpPromotionMID() + getNumberOfSdpPromotionBOT();
               midPromotionNumber = itemNumber / 2;
               return itemNumber;
            }
        }
    }

    /**
     * TOP and BOT count one each at most, and MID counts the Castis MID list capped at 5, so 8 MID
     * placements with TOP and BOT give 7.
     */
    private int getNumberOfPromotion() {
        int numberOfTopPromotion = MyContentManager.getInstance().isHasCastisSubPromotionTOP()?1:0;
        int numberOfMidPromotion = 0;
        if(MyContentManager.getInstance().isHasCastisSubPromotionMID()){
            numberOfMidPromotion = MyContentManager.getInstance().getListCastisPromotionSubMID().size();
            if(numberOfMidPromotion>5){
                numberOfMidPromotion = 5;
            }
        }

        int numberOfBotPromotion =  MyContentManager.getInstance().isHasCastisSubPromotionBOT()?1:0;

        return numberOfTopPromotion+numberOfMidPromotion+numberOfBotPromotion;
    }
    private int getNumberOfPromotionTOP(){
        return MyContentManager.getInstance().isHasCastisSubPromotionTOP()?1:0;
    }
    private int getNumberOfPromotionMID(){
        int numberOfMidPromotion = 0;
        if(MyContentManager.getInstance().isHasCastisSubPromotionMID()){
            numberOfMidPromotion = MyContentManager.getInstance().getListCastisPromotionSubMID().size();
            if(numberOfMidPromotion>5){
                numberOfMidPromotion = 5;
            }
        }
        return numberOfMidPromotion;
    }
    private int getNumberOfPromotionBOT(){
        return MyContentManager.getInstance().isHasCastisSubPromotionBOT()?1:0;
    }

    /**
     * In the Castis layout, the capped MID count plus TOP; otherwise the raw MID campaign list
     * size, with no cap.
     */
    private int getNumberOfPromotionMIDAndTOP() {
        if(WindmillConfiguration.isUseCastisPromotion) {
            return getNumberOfPromotionMID() + getNumberOfPromotionTOP();
        }else{
        return   (MyContentManager.getInstance().getListCampainsMID() == null ? 0 : MyContentManager.getInstance().getListCampainsMID().size());
        }
    }
    private int getNumberOfSdpPromotionTotal() {
        return   getNumberOfSdpPromotionTOP() +
                 getNumberOfSdpPromotionMID() +
                 getNumberOfSdpPromotionBOT();
    }

    /**
     * Each of these gives 0 or 1 whatever the list size, so the older layout shows at most one
     * banner per slot.
     */
    private int getNumberOfSdpPromotionTOP() {
        return  MyContentManager.getInstance().getListCampainsTOP() == null || MyContentManager.getInstance().getListCampainsTOP().size() == 0 ? 0 : 1;
    }

    private int getNumberOfSdpPromotionMID() {
        return  MyContentManager.getInstance().getListCampainsMID()  == null || MyContentManager.getInstance().getListCampainsMID().size() ==  0 ? 0 : 1;
    }
    private int getNumberOfSdpPromotionBOT() {
        return  MyContentManager.getInstance().getListCampainsBOT()  == null || MyContentManager.getInstance().getListCampainsBOT().size() ==  0 ? 0 : 1;
    }

    /**
     * Forwards the clicked view's tag: Campaigns, Vod and Placement each go to their own callback
     * method; any other tag, null included, is ignored.
     */
    private View.OnClickListener onClickPromotion = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object object = v.getTag();
            if(object instanceof Campaigns){
                callbackInteraction.onFragmentCampaignInteraction((Campaigns)object);

            }else if(object instanceof Vod){
                callbackInteraction.onFragmentVodInteraction((Vod)object);

            }else if(object instanceof Placement){
                callbackInteraction.onFragmentPlaceInteraction((Placement)object);
            }
        }
    };



    int numberOfSubType ;
}
