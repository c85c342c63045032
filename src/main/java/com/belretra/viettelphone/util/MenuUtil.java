/*
 * Wraps each Menu of a list in a ParentsMenu, in order, through an eagerly created singleton.
 */
package com.belretra.viettelphone.util;

import com.belretra.viettelottcommons.resource.Menu;
import com.belretra.viettelphone.resource.ParentsMenu;

import java.util.ArrayList;

public class MenuUtil {

    private static MenuUtil ourInstance = new MenuUtil();

    public static MenuUtil getInstance() {
        return ourInstance;
    }

    private MenuUtil() {
    }

    public ArrayList<ParentsMenu> genParentObj(ArrayList<Menu> parentMenuAry) {
        if (parentMenuAry == null) {
            return null;
        }
        int parentLength = parentMenuAry.size();
        ArrayList<ParentsMenu> parents = new ArrayList<>();

        for (int i = 0; i < parentLength; i++) {
            // Only the last item gets true; for three menus the flags are false, false, true. An
            // empty list gives an empty result, and a null list gives null.
            parents.add(new ParentsMenu(parentMenuAry.get(i), i == (parentLength - 1)));
        }

        return parents;
    }
}
