/*
 * Loads a small menu tree into the MenuManager singleton and checks how the manager answers. The
 * checks cover the top-level menus, what menuSelected reports for each kind of menu as a guest or
 * a logged-in user, and where popMenu goes back to. Menus are linked by parentOrgId; account
 * carries a __login config and adult a __lock config. Each test starts as a guest, and select
 * turns the one answer the listener got into a short string.
 */
package com.belretra.viettelottcommons.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.Menu;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The menu tree, the selection rules (401 login, 402 password) and the back path. */
@RunWith(RobolectricTestRunner.class)
public class MenuManagerTest {

    /**
     * root has no parent. home, movies, account and adult hang from root, and action and drama
     * hang from movies.
     */
    private static final String MENUS = "["
            + "{id:'root',path_id:'/'},"
            + "{id:'home',path_id:'/home_',parentOrgId:'root',type:'__root'},"
            + "{id:'movies',path_id:'/movies',parentOrgId:'root',type:'__menu'},"
            + "{id:'action',path_id:'/movies/action',parentOrgId:'movies',type:'__program_category'},"
            + "{id:'drama',path_id:'/movies/drama',parentOrgId:'movies',type:'__program_category'},"
            + "{id:'account',path_id:'/account',parentOrgId:'root',type:'user_account',config:[{key:'__login',value:'true'}]},"
            + "{id:'adult',path_id:'/adult',parentOrgId:'root',type:'__program_category',config:[{key:'__lock',value:'true'}]}"
            + "]";

    private MenuManager manager;

    /** Records what menuSelected answered. */
    private static class Answer implements MenuManager.OnMenuSelectedListener {
        /**
         * Empty when no callback ran, so a missing answer fails as a mismatch rather than a null.
         */
        String what = "";

        @Override
        public void needLoading(boolean isLoading) {
        }

        @Override
        public void onSuccess(ArrayList childs) {
            // Joins the child ids with spaces, for example "children:action drama".
            StringBuilder ids = new StringBuilder("children:");
            for (Object child : childs) {
                ids.append(((Menu) child).getId()).append(' ');
            }
            what = ids.toString().trim();
        }

        @Override
        public void onLeafMenu(Object menu) {
            what = "leaf:" + ((Menu) menu).getId();
        }

        @Override
        public void onFail(int code) {
            what = "fail:" + code;
        }

        @Override
        public void onError(ApiError error) {
            what = "error";
        }
    }

    @Before
    public void setUp() {
        HandheldAuthorization.getInstance().initialize(RuntimeEnvironment.getApplication());
        HandheldAuthorization.getInstance().logOut();
        manager = MenuManager.getInstance();
        ArrayList<Menu> menus = new Gson().fromJson(MENUS, new TypeToken<ArrayList<Menu>>() { }.getType());
        manager.setMenus(menus);
    }

    @After
    public void tearDown() {
        HandheldAuthorization.getInstance().logOut();
    }

    /**
     * Looks the menu up in the manager's own list, so assertSame compares against the object the
     * manager holds.
     */
    private Menu menu(String id) {
        for (Menu menu : manager.getMenuList()) {
            if (menu.getId().equals(id)) {
                return menu;
            }
        }
        throw new AssertionError(id);
    }

    private String select(String id) {
        Answer answer = new Answer();
        // The answer is read right after the call, so these selections are expected to answer
        // synchronously.
        manager.menuSelected(menu(id), 0, false, answer);
        return answer.what;
    }

    @Test
    public void theParentMenusAreTheRootsChildrenInOrder() {
        // These are root's four children, with home first.
        ArrayList<Menu> parents = manager.getListParentMenu();
        assertEquals(4, parents.size());
        assertTrue(parents.get(0).isHomeMenu());
        assertTrue(menu("movies").isRoot());
        assertFalse(menu("action").isRoot());
        assertTrue(manager.checkHasData());
    }

    @Test
    public void aGuestIsAskedToLogInAndAUserForThePasswordOfALockedMenu() {
        // As a guest, both the login-only menu and the locked menu answer 401.
        assertEquals("fail:401", select("account"));
        assertEquals("fail:401", select("adult"));

        HandheldAuthorization.getInstance().logIn(
                new HandheldAuthorization.LoginUserInfo("u1", "pw", "OTT", "MB", true, false), "token");

        // Once logged in, account opens as a leaf, but the locked menu still asks for its password
        // with 402.
        assertEquals("leaf:account", select("account"));
        assertEquals("fail:402", select("adult"));
    }

    @Test
    public void aMenuWithChildrenAnswersThemAndAnyOtherIsALeaf() {
        // movies answers its children in order. drama is the last of them, and action, having no
        // children of its own, opens as a leaf.
        assertEquals("children:action drama", select("movies"));
        assertTrue(menu("drama").isLast());
        assertFalse(menu("action").isLast());
        assertEquals("leaf:action", select("action"));
    }

    @Test
    public void backGoesToThePreviousMenuThenToTheParentThenHome() {
        manager.clearPath();
        // With movies and then action on the path, pop returns the previous entry, movies.
        manager.pushMenuToPath(menu("movies"));
        manager.pushMenuToPath(menu("action"));
        assertSame(menu("movies"), manager.popMenu());

        manager.clearPath();
        // With only drama on the path, pop falls back to drama's parent, movies.
        manager.pushMenuToPath(menu("drama"));
        assertSame(menu("movies"), manager.popMenu());

        manager.clearPath();
        // An empty path goes back to home.
        assertSame(menu("home"), manager.popMenu());
    }
}
