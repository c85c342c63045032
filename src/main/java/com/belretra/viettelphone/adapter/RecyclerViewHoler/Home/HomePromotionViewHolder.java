/*
 * Builds and runs the rotating promotion banner at the top of the home or sub home list, and sends
 * an ad impression log when a banner page comes into view. The constructor picks the banner source
 * from MyContentManager: the Castis lists when WindmillConfiguration.isUseCastisPromotion is set,
 * otherwise the sub home TOP campaigns, or on home the promotion VOD list if one exists and the
 * campaign list if not. It feeds that list to MainPromotionAdapter and ties the CircleIndicator to
 * the LoopViewPager. setupCircleIndicator then turns auto scroll on or off from the item count.
 * refeshHomePromotion repeats the home choice on the adapter that is already attached.
 */
package com.belretra.viettelphone.adapter.RecyclerViewHoler.Home;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.loader.PlaybackLoader;
import com.belretra.viettelottcommons.manager.MyContentManager;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.adapter.MainPromotionAdapter;
import com.belretra.viettelphone.ui.customview.circleIndicator.CircleIndicator;
import com.belretra.viettelphone.ui.customview.loopviewpager.LoopViewPager;

public class HomePromotionViewHolder extends RecyclerView.ViewHolder {

    private LoopViewPager promotionPager;
    private CircleIndicator circlePageIndicator;
    private boolean isSubHome;
    private MainPromotionAdapter mainPromotionAdapter = null;
    /**
     * Starts at -1, below any page index, so the first onPageSelected call always passes the
     * repeat check and logs its page.
     */
    private int currentBannerPosition = -1;
    /**
     * Only onPageSelected does work. It maps the page index to an impression path and hands it to
     * checkSendLog, so each page shown can trigger one log.
     */
    private ViewPager.OnPageChangeListener OnBannerChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // check for display log
            if (position == currentBannerPosition) {
                return;
            }
            currentBannerPosition = position;
            String pathLog = "";
            // Home and sub home keep separate impression tables in MyContentManager, so the same
            // index gives different paths depending on isSubHome.
            if (!isSubHome) {
                pathLog = MyContentManager.getInstance().getBannerHomeImpression(position);
            } else {
                pathLog = MyContentManager.getInstance().getBannerSubImpression(position);
            }

            Logger.print("TAG", "TAG OnBannerChangeListener onPageSelected position " + position + " send log " + pathLog);
            checkSendLog(pathLog, position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public HomePromotionViewHolder(View itemView, FragmentManager fragmentManager, View.OnClickListener buttonOnClick, boolean isSubHome) {
        super(itemView);
        promotionPager = (LoopViewPager) itemView.findViewById(R.id.vp_promation);
        circlePageIndicator = (CircleIndicator) itemView.findViewById(R.id.indicator);
        mainPromotionAdapter = new MainPromotionAdapter(fragmentManager, buttonOnClick);
        // isSubHome must be set before the listener runs below, because onPageSelected reads it to
        // choose the impression table.
        this.isSubHome = isSubHome;
        promotionPager.addOnPageChangeListener(OnBannerChangeListener);
        // No page-change event fires for the page shown first, so calling the listener by hand
        // logs it. Because currentBannerPosition is still -1, this call is never dropped.
        OnBannerChangeListener.onPageSelected(promotionPager.getCurrentItem());

        if (isSubHome) {
            // The Castis path sets up its own adapter, indicator and auto scroll, so the return
            // skips everything below.
            if (WindmillConfiguration.isUseCastisPromotion) {
                getPromotionSubTopCastis();
                return;
            }
            mainPromotionAdapter.setSrc(MyContentManager.getInstance().getListCampainsTOP());
            int length = MyContentManager.getInstance().getNumberOfTOP();
            // With length 1 the indicator is first set GONE, and then setupCircleIndicator(1) sets
            // it INVISIBLE and stops auto scroll. With length 3 it stays VISIBLE and auto scroll
            // starts.
            if (length <= 1) {
                circlePageIndicator.setVisibility(View.GONE);
            } else {
                circlePageIndicator.setVisibility(View.VISIBLE);
            }
            if (length == 1) {
                // With a single banner, boundary looping is turned off so the pager does not wrap
                // that one page around itself.
                promotionPager.setBoundaryLooping(false);
            }
            promotionPager.setAdapter(mainPromotionAdapter);
            circlePageIndicator.setViewPager(promotionPager);
            setupCircleIndicator(length);
        } else {
            // The promotion VOD branch leaves boundary looping as it is, unlike the campaign
            // branches, even when there is only one item.
            if (MyContentManager.getInstance().isHasPomotionVod() == true) {
                if (WindmillConfiguration.isUseCastisPromotion) {
                    getPromotionHomeTopCastis();
                    return;
                }
                mainPromotionAdapter.setSrc(MyContentManager.getInstance().getListPromotionVod());
                if (MyContentManager.getInstance().getTotalPromotionVod() <= 1) {
                    circlePageIndicator.setVisibility(View.GONE);
                } else {
                    circlePageIndicator.setVisibility(View.VISIBLE);
                }
                promotionPager.setAdapter(mainPromotionAdapter);
                circlePageIndicator.setViewPager(promotionPager);
                // The indicator count comes from the promotion VOD list used as the adapter
                // source, so auto scroll follows the promotion VOD count.
                setupCircleIndicator(MyContentManager.getInstance().getTotalPromotionVod());
            } else {
                if (WindmillConfiguration.isUseCastisPromotion) {
                    getPromotionHomeTopCastis();
                    return;
                }
                mainPromotionAdapter.setSrc(MyContentManager.getInstance().getListCampaigns());
                int total = MyContentManager.getInstance().getTotalCampaigns();
                if (total <= 1) {
                    circlePageIndicator.setVisibility(View.GONE);
                } else {
                    circlePageIndicator.setVisibility(View.VISIBLE);
                }
                if (total == 1) {
                    promotionPager.setBoundaryLooping(false);
                }
                promotionPager.setAdapter(mainPromotionAdapter);
                circlePageIndicator.setViewPager(promotionPager);
                setupCircleIndicator(total);
            }
        }
    }

    /**
     * Detaches the banner listener from the pager. After this, page changes no longer look up
     * impressions or send logs.
     */
    public void removeOnPageChangeListener() {
        if (OnBannerChangeListener != null) {
            promotionPager.removeOnPageChangeListener(OnBannerChangeListener);
        }
    }

    /**
     * Runs only the home selection; no sub home path exists here. It swaps the source on the
     * adapter the constructor already attached, without calling setAdapter again, and then
     * re-binds the indicator and resets auto scroll for the new count.
     */
    public void refeshHomePromotion() {
        if (MyContentManager.getInstance().isHasPomotionVod() == true) {
            if (WindmillConfiguration.isUseCastisPromotion) {
                getPromotionHomeTopCastis();
                return;
            }
            mainPromotionAdapter.setSrc(MyContentManager.getInstance().getListPromotionVod());
            if (MyContentManager.getInstance().getTotalPromotionVod() <= 1) {
                circlePageIndicator.setVisibility(View.GONE);
            } else {
                circlePageIndicator.setVisibility(View.VISIBLE);
            }
            circlePageIndicator.setViewPager(promotionPager);
            setupCircleIndicator(MyContentManager.getInstance().getTotalPromotionVod());
        } else {
            if (WindmillConfiguration.isUseCastisPromotion) {
                getPromotionHomeTopCastis();
                return;
            }
            mainPromotionAdapter.setSrc(MyContentManager.getInstance().getListCampaigns());
            int total = MyContentManager.getInstance().getTotalCampaigns();
            if (total <= 1) {
                circlePageIndicator.setVisibility(View.GONE);
            } else {
                circlePageIndicator.setVisibility(View.VISIBLE);
            }
            if (total == 1) {
                // Boundary looping is only ever switched off here, never back on, so a later
                // refresh with more campaigns keeps whatever state the pager already has.
                promotionPager.setBoundaryLooping(false);
            }
            circlePageIndicator.setViewPager(promotionPager);
            setupCircleIndicator(total);
        }
    }

    private void checkSendLog(String pathLog, int position) {
        // getHashImpression maps each impression path to a Boolean flag. A log goes out only when
        // the path is present, its flag is true, and the matching home or sub Castis log switch is
        // on.
        if (pathLog != null && MyContentManager.getInstance().getHashImpression().containsKey(pathLog)) {
            boolean isSendLog = (Boolean) MyContentManager.getInstance().getHashImpression().get(pathLog);
            if (isSendLog) {
                if (isSubHome && MyContentManager.getInstance().isSendLogSubCastisEnable() == true) {
                    Logger.print("TAG", "TAG OnBannerChangeListener onPageSelected Sub position " + position + " send log " + pathLog);
                    sendLog(pathLog);
                } else if (!isSubHome && MyContentManager.getInstance().isSendLogHomeCastisEnable() == true) {
                    Logger.print("TAG", "TAG OnBannerChangeListener onPageSelected Home position " + position + " send log " + pathLog);
                    sendLog(pathLog);
                }
            }
        }
    }

    /**
     * Passes the impression path to PlaybackLoader.sendAdsLogs. A null path is ignored.
     */
    private void sendLog(String url) {

        if (url == null) {
            return;
        }
        PlaybackLoader.getInstance().sendAdsLogs(url);

    }

    private void getPromotionCastis() {

        mainPromotionAdapter.setSrc(MyContentManager.getInstance().getlistHomePromotion());
        if (MyContentManager.getInstance().getSizeHomePromotion() <= 0) {
            circlePageIndicator.setVisibility(View.GONE);
        } else {
            circlePageIndicator.setVisibility(View.VISIBLE);
            setupCircleIndicator(2);
        }
        promotionPager.setAdapter(mainPromotionAdapter);
        promotionPager.startAutoScroll(2000);
        promotionPager.setAutoScrollDurationFactor(5);
        circlePageIndicator.setViewPager(promotionPager);
    }

    private void getPromotionHomeTopCastis() {

        mainPromotionAdapter.setSrc(MyContentManager.getInstance().getListCastisPromotionHomeTOP());
        // When there are two or more Castis items, the fixed argument 2 only makes
        // setupCircleIndicator take its "more than one" branch. Auto scroll is then started again
        // below whatever the size was, so even a single Castis banner auto scrolls.
        if (MyContentManager.getInstance().getListCastisPromotionHomeTOP().size() <= 1) {
            circlePageIndicator.setVisibility(View.GONE);
        } else {
            circlePageIndicator.setVisibility(View.VISIBLE);
            setupCircleIndicator(2);
        }
        promotionPager.setAdapter(mainPromotionAdapter);
        promotionPager.startAutoScroll(2000);
        promotionPager.setAutoScrollDurationFactor(5);
        circlePageIndicator.setViewPager(promotionPager);
    }

    private void getPromotionSubTopCastis() {

        mainPromotionAdapter.setSrc(MyContentManager.getInstance().getListCastisPromotionSubTOP());
        if (MyContentManager.getInstance().getListCastisPromotionSubTOP().size() <= 1) {
            circlePageIndicator.setVisibility(View.GONE);
        } else {
            circlePageIndicator.setVisibility(View.VISIBLE);
            setupCircleIndicator(2);
        }
        promotionPager.setAdapter(mainPromotionAdapter);
        promotionPager.startAutoScroll(2000);
        promotionPager.setAutoScrollDurationFactor(5);
        circlePageIndicator.setViewPager(promotionPager);
    }

    /**
     * Counts above 1 show the indicator and start auto scroll with interval argument 2000 and
     * duration factor 5. A count of 0 or 1 makes the indicator INVISIBLE rather than GONE, so it
     * keeps its layout space, and stops auto scroll.
     */
    private void setupCircleIndicator(int length) {

        if (length > 1) {
            circlePageIndicator.setVisibility(View.VISIBLE);
            promotionPager.startAutoScroll(2000);
            promotionPager.setAutoScrollDurationFactor(5);
        } else {
            circlePageIndicator.setVisibility(View.INVISIBLE);
            promotionPager.stopAutoScroll();
        }
    }
}
