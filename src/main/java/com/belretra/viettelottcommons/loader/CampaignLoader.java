package com.belretra.viettelottcommons.loader;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.response.CampaignGroupRes;
import com.belretra.viettelottcommons.service.PromotionService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * The home screen's campaign groups, kept twice: the server's answer and a display copy that the
 * screens may change (they drop the resume entry when nothing was watched).
 */
public class CampaignLoader {

    public static final String HOTMOVIE = "package.campaign://OTT.MAIN.HOTMOVIE";

    private static final CampaignLoader instance = new CampaignLoader();
    private static final Gson GSON = new Gson();

    private CampaignGroupRes origin;
    private CampaignGroupRes display;

    private CampaignLoader() {
    }

    public static CampaignLoader getInstance() {
        return instance;
    }

    /** → CampaignGroupRes: the groups of the campaign ids (repeats asked once); kept as the origin. */
    public void getCampaignGroup(ArrayList<String> campaignIds, final WindmillCallback callback) {
        ArrayList<String> ids = campaignIds == null ? null : new ArrayList<>(new LinkedHashSet<>(campaignIds));
        LoaderRequest.enqueue(LoaderRequest.service(PromotionService.class)
                        .getCampaignGroups(LoaderRequest.token(), LoaderRequest.join(ids)),
                callback, new LoaderRequest.Handler<CampaignGroupRes>() {
                    @Override
                    public void onResponse(CampaignGroupRes body) {
                        synchronized (CampaignLoader.this) {
                            origin = body;
                        }
                        refreshCampainGroupDisplay();
                        if (callback != null) {
                            callback.onSuccess(body);
                        }
                    }
                });
    }

    /** The server's answer, or null when not loaded yet. */
    public synchronized CampaignGroupRes getCampaignGroupResOrigin() {
        return origin;
    }

    public synchronized CampaignGroupRes getCampaignGroupResDisplay() {
        return display;
    }

    /** Rebuilds the display copy from the origin (the screens then trim it). */
    public synchronized void refreshCampainGroupDisplay() {
        if (origin == null) {
            display = null;
            return;
        }
        display = GSON.fromJson(GSON.toJson(origin), CampaignGroupRes.class);
    }

    /** Whether the display copy holds the HOTMOVIE group. */
    public synchronized boolean isHasGroupData() {
        return display != null && display.getData(HOTMOVIE) != null;
    }

    public synchronized void clearData() {
        origin = null;
        display = null;
    }
}
