/*
 * Resolves a menu entry to the class name of the fragment that should display it, using two static
 * lookup tables filled once when the class loads. sceneMap is keyed by menu type and sceneTAGMap
 * by menu tag. getMenu consults the tag table only for "__menu" entries and otherwise goes
 * straight to the type table. The class also carries a static miniscreen flag, and its single
 * instance is created eagerly, so getInstance needs no locking.
 */
package com.belretra.viettelphone.manager;

import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelphone.ui.fragment.HomeFragment;
import com.belretra.viettelphone.ui.fragment.LeafMenuFragment;
import com.belretra.viettelphone.ui.fragment.SubMenuFragment;
import com.belretra.viettelphone.ui.fragment.announce.AnnouncementsFragment;
import com.belretra.viettelphone.ui.fragment.channel.CatchUpFragment;
import com.belretra.viettelphone.ui.fragment.channel.ChannelFragment;
import com.belretra.viettelphone.ui.fragment.content.FavoriteVODFragment;
import com.belretra.viettelphone.ui.fragment.content.RecommendFragment;
import com.belretra.viettelphone.ui.fragment.purchase.PurchaseFragment;
import com.belretra.viettelphone.ui.fragment.setting.FacebookFragment;
import com.belretra.viettelphone.ui.fragment.setting.MyAccountFragmentPhase2;
import com.belretra.viettelphone.ui.fragment.setting.QuickOptionFragment;
import com.belretra.viettelphone.ui.fragment.setting.ResumingFragment;
import com.belretra.viettelphone.ui.fragment.setting.TvConnectionFragment;
import com.belretra.viettelphone.ui.fragment.setting.VersionFragment;

import java.util.HashMap;

/**
 * Maps a menu to a scene (fragment class name)
 */

public class SceneManager {
    public static final String KEY_C_MENU = "currentMenu";
    /**
     * Keyed by menu type, with fragment class names as values.
     */
    private static HashMap<String, String> sceneMap = new HashMap<>();
    /**
     * Keyed by menu tag; only read for entries whose type is "__menu".
     */
    private static HashMap<String, String> sceneTAGMap = new HashMap<>();
    private static SceneManager ourInstance = new SceneManager();

    static {
        // When a key is put twice, the later put replaces the earlier one. For example, "__menu"
        // is set to HomeFragment and then to SubMenuFragment, so it ends as SubMenuFragment.
        sceneMap.put("__root", HomeFragment.CLASS_NAME);
        sceneMap.put("__menu", SubMenuFragment.CLASS_NAME);
        sceneMap.put("__program_category", LeafMenuFragment.CLASS_NAME);
        sceneMap.put("__program_category_poster", LeafMenuFragment.CLASS_NAME);
        sceneMap.put("channel_guide", ChannelFragment.CLASS_NAME);
        sceneMap.put("resume_viewing", ResumingFragment.CLASS_NAME);
        sceneMap.put("recommend_vod", RecommendFragment.CLASS_NAME);
        sceneMap.put("facebook", FacebookFragment.CLASS_NAME);
        sceneMap.put("connect_tv", TvConnectionFragment.CLASS_NAME);
        sceneMap.put("application_information", VersionFragment.CLASS_NAME);
        sceneMap.put("quick_purchase", QuickOptionFragment.CLASS_NAME);
        sceneMap.put("catch_up", CatchUpFragment.CLASS_NAME);
        sceneMap.put("my_contents", FavoriteVODFragment.CLASS_NAME);
        sceneTAGMap.put("purchase_root", PurchaseFragment.CLASS_NAME);
        sceneTAGMap.put("accouncement_root", AnnouncementsFragment.CLASS_NAME);
        sceneTAGMap.put("home_root", HomeFragment.CLASS_NAME);
        sceneMap.put("__menu", HomeFragment.CLASS_NAME);
        sceneMap.put("__menu", SubMenuFragment.CLASS_NAME);
        sceneMap.put("__program_category", LeafMenuFragment.CLASS_NAME);
        sceneMap.put("__program_category_poster", LeafMenuFragment.CLASS_NAME);
        sceneMap.put("channel_guide", ChannelFragment.CLASS_NAME);
        // Both "resume_viewing" and this spaced key exist, and both map to ResumingFragment.
        sceneMap.put("resume viewing", ResumingFragment.CLASS_NAME);
        sceneMap.put("facebook", FacebookFragment.CLASS_NAME);
        sceneMap.put("connect_tv", TvConnectionFragment.CLASS_NAME);
        sceneMap.put("application_information", VersionFragment.CLASS_NAME);
        sceneMap.put("quick_purchase", QuickOptionFragment.CLASS_NAME);
        sceneMap.put("user_account", MyAccountFragmentPhase2.CLASS_NAME);
        sceneMap.put("catch_up", CatchUpFragment.CLASS_NAME);
        sceneMap.put("tv_channels", ChannelFragment.CLASS_NAME);
        sceneMap.put("__package", LeafMenuFragment.CLASS_NAME);

        sceneTAGMap.put("purchase_root", PurchaseFragment.CLASS_NAME);
        sceneTAGMap.put("accouncement_root", AnnouncementsFragment.CLASS_NAME);
        sceneTAGMap.put("home_root", HomeFragment.CLASS_NAME);
        sceneTAGMap.put("tv_channels", ChannelFragment.CLASS_NAME);


    }

    /**
     * Static, so it is shared by all callers regardless of the instance.
     */
    private static boolean isMiniscreen;

    public static boolean isMiniscreen() {
        return isMiniscreen;
    }

    public static void setIsMiniscreen(boolean isMiniscreen) {
        SceneManager.isMiniscreen = isMiniscreen;
    }

    public static SceneManager getInstance() {
        return ourInstance;
    }

    private SceneManager() {
    }

    /**
     * Returns null for an unknown type, since HashMap.get gives null for a missing key. For
     * example, a "__menu" entry with path "/home/x" and tag "tv_channels" gives ChannelFragment.
     * With tag "other" it falls back to the "__menu" type entry and gives SubMenuFragment.
     */
    public String getMenu(final Menu menu) {
        if (menu.getType() == null) {
            return null;
        } else if (menu.getType().equals("__menu")) {
            // These two path ids are checked before any tag, so they win even when a tag is
            // present.
            if (menu.getPath_id().equals("/home_")) {
                return HomeFragment.CLASS_NAME;
            } else if (menu.getPath_id().equals("/home/purchaselist")) {
                return PurchaseFragment.CLASS_NAME;
            }
            if (menu.getTag() == null) {
                return sceneMap.get(menu.getType());
            } else {
                String tag = menu.getTag();
                String s = sceneTAGMap.get(tag);
                // A tag with no entry in the tag table falls back to the type lookup instead of
                // returning null.
                if (s != null) {
                    return s;
                } else {
                    return sceneMap.get(menu.getType());
                }

            }
        } else {
            return sceneMap.get(menu.getType());
        }
    }

}
