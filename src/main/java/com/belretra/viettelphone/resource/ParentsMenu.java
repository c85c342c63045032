/*
 * Adapts a Menu into a parent row for the expandable RecyclerView library. It asks the MenuManager
 * singleton for the children and for whether any exist, passing isLast through unchanged. A null
 * menu gives no children.
 */
package com.belretra.viettelphone.resource;

import com.belretra.viettelottcommons.manager.MenuManager;
import com.belretra.viettelottcommons.resource.Menu;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.List;

public class ParentsMenu implements ParentListItem {
    private Menu menu = null;
    private boolean isLast = false;
    public ParentsMenu(Menu menu, boolean isLast) {
        super();
        this.menu = menu;
        this.isLast = isLast;
    }
    @Override
    public List<?> getChildItemList() {
        // A null list here means no child rows, whereas hasChild below returns false in the same
        // case.
        if (menu == null) {
            return null;
        }
        return MenuManager.getInstance().getListChilds(menu, isLast);
    }

    public boolean hasChild() {
        if (menu == null) {
            return false;
        }
        return MenuManager.getInstance().hasChild(menu);
    }

    @Override
    public boolean isInitiallyExpanded() {
        // Every parent row starts collapsed.
        return false;
    }

    public Menu getMenu() {
        return menu;
    }
    
}
