package com.belretra.viettelottcommons.manager;

import com.belretra.viettelottcommons.loader.LoaderRequest;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.loader.ProgramLoader;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelottcommons.resource.Path;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.serviceMethod.acms.menu.MenuMethod;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * The navigation menu tree and the path of menus the user went down. The server sends the menus
 * as one list linked by parentOrgId; the node whose path id is "/" is the tree's root, and its
 * children are the drawer's parent menus.
 */
public class MenuManager {

    /** onFail codes: 401 = the menu needs a logged-in user, 402 = the menu is locked by the account password. */
    public interface OnMenuSelectedListener {
        void needLoading(boolean isLoading);

        void onSuccess(ArrayList childs);

        void onLeafMenu(Object menu);

        void onFail(int code);

        void onError(ApiError error);
    }

    /** onFail is a transport failure. */
    public interface OnVodDetailListener {
        void onSuccess(Vod vod);

        void onFail(int code);

        void onError(ApiError error);

        void needLoading(boolean show);
    }

    public static final int FAIL_LOGIN_REQUIRED = 401;
    public static final int FAIL_PASSWORD_REQUIRED = 402;
    public static final int FAIL_NETWORK = -1;
    /** Menu config "true": only a logged-in user may open the menu. */
    public static final String CONFIG_LOGIN = "__login";
    /** Menu config "true": the menu opens only after the account password is checked. */
    public static final String CONFIG_LOCK = "__lock";
    public static final String PATH_ROOT = "/";

    private static MenuManager instance = new MenuManager();

    private ArrayList<Menu> menuList;
    private ArrayList<Menu> listParentMenu;
    private final ArrayList<Menu> path = new ArrayList<>();

    private MenuManager() {
    }

    public static MenuManager getInstance() {
        return instance;
    }

    // ---- the tree ----

    /** Loads the menu tree; the callback gets the parent menus. */
    public void initMenus(final WindmillCallback callback) {
        Call<ArrayList<Menu>> call = LoaderRequest.service(MenuMethod.class).getMenus(AuthManager.getAccessToken());
        LoaderRequest.enqueue(call, callback, new LoaderRequest.Handler<ArrayList<Menu>>() {
            @Override
            public void onResponse(ArrayList<Menu> menus) {
                setMenus(menus);
                if (callback != null) {
                    callback.onSuccess(listParentMenu);
                }
            }
        });
    }

    /**
     * Takes the server's flat menu list: marks every menu clickable and the parent menus as roots,
     * and keeps their order.
     */
    public synchronized void setMenus(ArrayList<Menu> menus) {
        menuList = menus == null ? new ArrayList<Menu>() : menus;
        String rootId = null;
        for (Menu menu : menuList) {
            menu.setClickable(true);
            if (PATH_ROOT.equals(menu.getPath_id())) {
                rootId = menu.getId();
            }
        }
        ArrayList<Menu> parents = new ArrayList<>();
        for (Menu menu : menuList) {
            if (PATH_ROOT.equals(menu.getPath_id())) {
                continue;
            }
            String parentId = menu.getParentOrgId();
            boolean parent = parentId == null || parentId.isEmpty() || parentId.equals(rootId);
            menu.setRoot(parent);
            if (parent && menu.isDisplay()) {
                parents.add(menu);
            }
        }
        listParentMenu = parents;
        path.clear();
    }

    public boolean checkHasData() {
        return listParentMenu != null && !listParentMenu.isEmpty();
    }

    /** The drawer's parent menus, the home menu first; null before the tree is loaded. */
    public ArrayList<Menu> getListParentMenu() {
        return listParentMenu;
    }

    public List<Menu> getMenuList() {
        return menuList;
    }

    /** The children of the menu, the last one flagged as last. */
    public ArrayList<Menu> getListChilds(Menu menu, boolean isLast) {
        ArrayList<Menu> children = new ArrayList<>();
        if (menu == null || menu.getId() == null || menuList == null) {
            return children;
        }
        for (Menu candidate : menuList) {
            if (menu.getId().equals(candidate.getParentOrgId()) && candidate.isDisplay()) {
                candidate.setLast(false);
                children.add(candidate);
            }
        }
        if (!children.isEmpty()) {
            children.get(children.size() - 1).setLast(true);
        }
        return children;
    }

    public boolean hasChild(Menu menu) {
        return !getListChilds(menu, false).isEmpty();
    }

    /** The menu whose id is parentOrgId, or null. */
    public Menu getParentMenu(String parentOrgId) {
        if (parentOrgId == null || menuList == null) {
            return null;
        }
        for (Menu menu : menuList) {
            if (parentOrgId.equals(menu.getId())) {
                return menu;
            }
        }
        return null;
    }

    // ---- the path ----

    /** Adds the menu on top of the path; the same menu twice in a row is kept once. */
    public synchronized void pushMenuToPath(Menu menu) {
        if (menu == null) {
            return;
        }
        if (!path.isEmpty()) {
            Menu top = path.get(path.size() - 1);
            if (top.getId() != null && top.getId().equals(menu.getId())) {
                path.remove(path.size() - 1);
            }
        }
        path.add(menu);
    }

    /**
     * Goes one level back: drops the menu on top and returns the one before it (which the caller
     * shows, and so pushes again). With nothing before it, the parent of the dropped menu is
     * returned, and otherwise the home menu.
     */
    public synchronized Menu popMenu() {
        Menu current = path.isEmpty() ? null : path.remove(path.size() - 1);
        if (!path.isEmpty()) {
            Menu previous = path.remove(path.size() - 1);
            if (previous.getType() != null) {
                return previous;
            }
        }
        if (current != null) {
            Menu parent = getParentMenu(current.getParentOrgId());
            if (parent != null && parent.getType() != null && !PATH_ROOT.equals(parent.getPath_id())) {
                return parent;
            }
        }
        return checkHasData() ? listParentMenu.get(0) : null;
    }

    public synchronized void clearPath() {
        path.clear();
    }

    /** Drops every non-root menu from the path, keeping the parent menus. */
    public synchronized void removeAllLeaf() {
        for (int i = path.size() - 1; i >= 0; i--) {
            if (!path.get(i).isRoot()) {
                path.remove(i);
            }
        }
    }

    // ---- selection ----

    /**
     * Resolves a drawer selection: a menu that needs a login fails with 401 for a guest, a locked
     * menu fails with 402 unless forced, a menu with children answers them, and any other menu is a leaf.
     */
    public void menuSelected(Menu menu, int position, boolean force, OnMenuSelectedListener listener) {
        boolean needsLogin = "true".equalsIgnoreCase(menu.getConfig(CONFIG_LOGIN));
        boolean locked = "true".equalsIgnoreCase(menu.getConfig(CONFIG_LOCK));
        if ((needsLogin || locked) && !HandheldAuthorization.getInstance().isLogIn()) {
            listener.onFail(FAIL_LOGIN_REQUIRED);
            return;
        }
        if (locked && !force) {
            listener.onFail(FAIL_PASSWORD_REQUIRED);
            return;
        }
        ArrayList<Menu> children = getListChilds(menu, false);
        if (!children.isEmpty()) {
            listener.onSuccess(children);
        } else {
            listener.onLeafMenu(menu);
        }
    }

    /** Fetches the program's detail; the VOD carries the path it was opened from, when given. */
    public void showVodDetail(String programId, final Path entryPath, final OnVodDetailListener listener) {
        listener.needLoading(true);
        ProgramLoader.getInstance().getProgram(programId, new WindmillCallback() {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                listener.needLoading(false);
                listener.onFail(FAIL_NETWORK);
            }

            @Override
            public void onSuccess(Object data) {
                listener.needLoading(false);
                Vod vod = (Vod) data;
                if (vod != null && entryPath != null) {
                    vod.setPath(entryPath);
                }
                listener.onSuccess(vod);
            }

            @Override
            public void onError(ApiError error) {
                listener.needLoading(false);
                listener.onError(error);
            }
        });
    }
}
