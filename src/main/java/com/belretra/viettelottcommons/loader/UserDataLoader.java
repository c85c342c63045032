package com.belretra.viettelottcommons.loader;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.resource.response.UserDataListRes;
import com.belretra.viettelottcommons.resource.response.UserDataRes;
import com.belretra.viettelottcommons.service.UserService;

import java.util.ArrayList;

/**
 * The user's lists: favourite channels (kept in ChannelManager's favourite set), favourite VODs,
 * resume points and watch history, and the paired set-top box's address.
 */
public class UserDataLoader {

    /** Favourite channels per request: all of them in practice. */
    static final int CHANNEL_LIMIT = 1000;
    /** VODs per page of the favourite and resume lists. */
    static final int PAGE_SIZE = 20;

    private static final UserDataLoader instance = new UserDataLoader();

    private UserDataLoader() {
    }

    public static UserDataLoader getInstance() {
        return instance;
    }

    /** → UserDataListRes; from offset 0 it also replaces the favourite-channel set. */
    public void getMyChannels(final int offset, final WindmillCallback callback) {
        LoaderRequest.enqueue(LoaderRequest.service(UserService.class)
                        .getMyChannels(LoaderRequest.token(), offset, CHANNEL_LIMIT),
                callback, new LoaderRequest.Handler<UserDataListRes>() {
                    @Override
                    public void onResponse(UserDataListRes body) {
                        if (offset == 0) {
                            ArrayList<String> ids = new ArrayList<>();
                            if (body != null && body.getData() != null) {
                                for (UserDataRes entry : body.getData()) {
                                    ids.add(entry.getId());
                                }
                            }
                            ChannelManager.getInstance().setMyChannels(ids);
                        }
                        if (callback != null) {
                            callback.onSuccess(body);
                        }
                    }
                });
    }

    /** → ProgramList: a page of the favourite VODs of the category (null = all) in the sort order. */
    public void getMyContents(int offset, String category, String sort, WindmillCallback callback) {
        LoaderRequest.enqueue(LoaderRequest.service(UserService.class)
                .getMyContents(LoaderRequest.token(), offset, PAGE_SIZE, category, sort), callback);
    }

    /** → ProgramList: a page of the VODs with a resume point (timeOffset in ms). */
    public void getResumeList(int offset, WindmillCallback callback) {
        getResumeListHome(offset, PAGE_SIZE, callback);
    }

    /** → ProgramList: limit VODs with a resume point from offset, each marked as a resume VOD. */
    public void getResumeListHome(int offset, int limit, final WindmillCallback callback) {
        LoaderRequest.enqueue(LoaderRequest.service(UserService.class)
                .getResumes(LoaderRequest.token(), offset, limit), callback, new LoaderRequest.Handler<ProgramList>() {
                    @Override
                    public void onResponse(ProgramList list) {
                        if (list != null && list.getData() != null) {
                            for (Vod vod : list.getData()) {
                                vod.setResumeVod(true);
                            }
                        }
                        if (callback != null) {
                            callback.onSuccess(list);
                        }
                    }
                });
    }

    /** Stores the resume point (ms) of a program; it also enters the watch history. */
    public void putResume(String programId, int offsetMs, WindmillCallback callback) {
        LoaderRequest.enqueue(LoaderRequest.service(UserService.class)
                .putResume(programId, LoaderRequest.token(), offsetMs), callback);
    }

    public void deleteResumeList(String programId, WindmillCallback callback) {
        LoaderRequest.enqueue(LoaderRequest.service(UserService.class)
                .deleteResume(programId, LoaderRequest.token()), callback);
    }

    /** Removes an entry of the watch history (signed-in handheld). */
    public void deleteRecentlyWatchedList(String watchedId, WindmillCallback callback) {
        LoaderRequest.enqueue(LoaderRequest.service(UserService.class)
                .deleteRecentlyWatched(watchedId, LoaderRequest.token(), false), callback);
    }

    /** Removes an entry of the watch history while paired with a set-top box. */
    public void deleteRecentlyWatchedPairList(String watchedId, WindmillCallback callback) {
        LoaderRequest.enqueue(LoaderRequest.service(UserService.class)
                .deleteRecentlyWatched(watchedId, LoaderRequest.token(), true), callback);
    }

    /** → STBInfo: the set-top box's address. */
    public void getSTBIp(String stbUdid, WindmillCallback callback) {
        LoaderRequest.enqueue(LoaderRequest.service(UserService.class)
                .getStbInfo(LoaderRequest.token(), stbUdid), callback);
    }
}
