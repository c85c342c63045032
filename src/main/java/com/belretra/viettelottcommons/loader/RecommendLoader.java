package com.belretra.viettelottcommons.loader;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.service.PromotionService;
import com.belretra.viettelottcommons.service.RecommendService;

/**
 * Recommendations and their click logs.
 */
public class RecommendLoader {

    private static final RecommendLoader instance = new RecommendLoader();

    private RecommendLoader() {
    }

    public static RecommendLoader getInstance() {
        return instance;
    }

    /** → TrendingRes: the items of the scenario, within the category when one is given. */
    public void getRecommendTrending(String category, String scenarioId, WindmillCallback callback) {
        LoaderRequest.enqueue(LoaderRequest.service(RecommendService.class)
                .getTrending(LoaderRequest.token(), category, scenarioId), callback);
    }

    /** → ProgramList: the VODs related to this one. */
    public void getRecommendRelatedVOD(Vod vod, WindmillCallback callback) {
        String programId = vod == null ? null : vod.getProgram() != null ? vod.getProgram().getId() : vod.getId();
        LoaderRequest.enqueue(LoaderRequest.service(RecommendService.class)
                .getRelated(programId, LoaderRequest.token()), callback);
    }

    /** → ProgramList: the VODs of the recommend menu. */
    public void getRecommendMenu(WindmillCallback callback) {
        LoaderRequest.enqueue(LoaderRequest.service(RecommendService.class).getMenu(LoaderRequest.token()), callback);
    }

    /** Sends the click log of a recommended item; nothing is reported. */
    public void sendRecommendLog(String clickUrl) {
        PlaybackLoader.ping(clickUrl);
    }
}
