/*
 * Fills the MenuManager and MyContentManager singletons at start-up and for the promotion screens.
 * initData alone runs its request synchronously on its own thread and returns control on the main
 * looper; the other methods enqueue through LoaderRequest and store the 2xx result in a handler.
 * initPromotion and initFullPromotion pass a null callback, so their error answers and failures
 * are dropped and the stored data stays as before. Placement lists missing from an answer are
 * replaced by empty ones through place.
 */
package com.belretra.viettelottcommons.loader;

import android.os.Handler;
import android.os.Looper;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.manager.MyContentManager;
import com.belretra.viettelottcommons.resource.Campaigns;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelottcommons.resource.ads.Placement;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.serviceMethod.acms.menu.MenuMethod;
import com.belretra.viettelottcommons.service.PromotionService;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Response;

/**
 * Start-up data and the promotions of the home and sub-menu screens, stored in MenuManager and
 * MyContentManager.
 */
public class InitializeLoader {

    /** Told when the start-up data is loaded or failed to load, on the main thread. */
    public interface InitCallback {
        void initializeFinished();
    }

    private static final InitializeLoader instance = new InitializeLoader();

    private InitializeLoader() {
    }

    public static InitializeLoader getInstance() {
        return instance;
    }

    /**
     * Loads the menu tree (the server clock is set by the answer) on a background thread, then
     * calls initializeFinished on the main thread, whether or not the loading succeeded.
     */
    public void initData(final InitCallback callback) {
        // A separate thread is needed because execute() blocks, and Android does not allow network
        // calls on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response<ArrayList<Menu>> menus = LoaderRequest.service(MenuMethod.class)
                            .getMenus(AuthManager.getAccessToken()).execute();
                    // A non-2xx answer is not reported; the menus are simply left unset.
                    if (menus.isSuccessful()) {
                        MenuManager.getInstance().setMenus(menus.body());
                    }
                } catch (Exception e) {
                    // the caller sees MenuManager without data
                } finally {
                    // In finally so the caller is told after success, an error status or any
                    // exception alike; posting to the main looper moves the call off the worker
                    // thread.
                    if (callback != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.initializeFinished();
                            }
                        });
                    }
                }
            }
        }, "initialize").start();
    }

    /** Loads the campaign banners (top, middle, bottom) into MyContentManager. */
    public void initPromotion() {
        LoaderRequest.enqueue(LoaderRequest.service(PromotionService.class).getCampaigns(LoaderRequest.token()), null,
                new LoaderRequest.Handler<Map<String, ArrayList<Campaigns>>>() {
                    @Override
                    public void onResponse(Map<String, ArrayList<Campaigns>> body) {
                        ArrayList<Campaigns> top = place(body, "TOP");
                        ArrayList<Campaigns> mid = place(body, "MID");
                        ArrayList<Campaigns> bot = place(body, "BOT");
                        // A new list is built so that adding mid and bot does not grow top itself;
                        // for example, 2 top, 0 mid and 3 bot campaigns give 5 entries, top ones
                        // first, and 5 as the count.
                        ArrayList<Campaigns> all = new ArrayList<>(top);
                        all.addAll(mid);
                        all.addAll(bot);
                        MyContentManager.getInstance().setCampaigns(all, all.size(), top, mid, bot);
                    }
                });
    }

    /** Loads the promotion VODs into MyContentManager. */
    public void initFullPromotion() {
        LoaderRequest.enqueue(LoaderRequest.service(PromotionService.class).getPromotionVods(LoaderRequest.token()),
                null, new LoaderRequest.Handler<ProgramList>() {
                    @Override
                    public void onResponse(ProgramList body) {
                        // A null body leaves the stored promotion VODs as they were.
                        if (body != null) {
                            MyContentManager.getInstance().setListPromotionVod(body.getData(), body.getTotal());
                        }
                    }
                });
    }

    /** Loads the phone's banner ad placements into MyContentManager; the callback gets the placements by place. */
    public void initPromotionPhoneCastis(WindmillCallback callback) {
        // The device type is sent as is to getPlacements.
        loadPlacements("phone", callback);
    }

    /** The same for a tablet. */
    public void initPromotionTabletCastis(WindmillCallback callback) {
        loadPlacements("tablet", callback);
    }

    private void loadPlacements(String deviceType, final WindmillCallback callback) {
        LoaderRequest.enqueue(LoaderRequest.service(PromotionService.class)
                        .getPlacements(LoaderRequest.token(), deviceType), callback,
                new LoaderRequest.Handler<Map<String, ArrayList<Placement>>>() {
                    @Override
                    public void onResponse(Map<String, ArrayList<Placement>> body) {
                        MyContentManager contents = MyContentManager.getInstance();
                        // Only the HOME_ and SUB_ keys are stored here; any other keys are ignored
                        // but still reach the callback in the whole map.
                        contents.setCastisPromotionHome(place(body, "HOME_TOP"), place(body, "HOME_MID"),
                                place(body, "HOME_BOT"));
                        contents.setCastisPromotionSub(place(body, "SUB_TOP"), place(body, "SUB_MID"),
                                place(body, "SUB_BOT"));
                        if (callback != null) {
                            callback.onSuccess(body);
                        }
                    }
                });
    }

    /**
     * Returns the map's own list when the key is present, so the managers and the callback's map
     * can hold the same list object; a null map or a missing key gives a new empty list.
     */
    private static <T> ArrayList<T> place(Map<String, ArrayList<T>> byPlace, String place) {
        ArrayList<T> list = byPlace == null ? null : byPlace.get(place);
        return list == null ? new ArrayList<T>() : list;
    }
}
