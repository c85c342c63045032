/*
 * Callbacks a fragment uses to ask its host to open something: a menu entry by tag, a VOD, a
 * campaign, an ad placement, a channel's catch-up, or a keyword search.
 */
package com.belretra.viettelphone.listener;

import com.belretra.viettelottcommons.resource.Campaigns;
import com.belretra.viettelottcommons.resource.ChannelProduct;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.ads.Placement;

/**
 * What a fragment asks its activity to open.
 */
public interface OnFragmentInteractionListener {
    /**
     * menuTag is untyped, so the host must recognise the tag objects its menus use.
     */
    void onFragmentMenuInteraction(Object menuTag);

    void onFragmentVodInteraction(Vod vod);

    void onFragmentCampaignInteraction(Campaigns campaign);

    void onFragmentPlaceInteraction(Placement placement);

    void onFragmentCatchUpInteraction(ChannelProduct channel);

    void onFragmentSearchKeyword(String keyword);
}
