package com.belretra.viettelottcommons.resource;

import java.util.ArrayList;

/**
 * A node of the navigation menu. path_id places it in the tree ("/" the root, "/home_" the home
 * menu); config holds key/value settings such as "__category" (the category it lists),
 * "recommend_category" and "shortcut" (its place in the bottom bar). root, last, logout,
 * clickable and display are set on the client.
 */
public class Menu {
    public static final String CONFIG_SHORTCUT = "shortcut";
    public static final String PATH_HOME = "/home_";

    private String id;
    private MultiLingualText[] name;
    private String type;
    private String tag;
    private String path_id;
    private String parentOrgId;
    private boolean leafCategories;
    private ArrayList<Config> config;
    private boolean root;
    private boolean last;
    private boolean logout;
    private boolean clickable;
    private boolean display = true;

    public Menu() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The name in the language; "" for a menu without names (the drawer's logout row). */
    public String getName(String lang) {
        String text = MultiLingualText.getText(name, lang);
        return text == null ? "" : text;
    }

    public String getType() {
        return type;
    }

    public String getTag() {
        return tag;
    }

    public String getPath_id() {
        return path_id;
    }

    public String getParentOrgId() {
        return parentOrgId;
    }

    public void setParentOrgId(String parentOrgId) {
        this.parentOrgId = parentOrgId;
    }

    /** The value of the config entry key, or null when the menu has none. */
    public String getConfig(String key) {
        Config entry = findConfig(key);
        return entry == null ? null : entry.value;
    }

    /** The shortcut config entry, or null when the menu is not in the bottom bar. */
    public Config checkExistedShortCut() {
        return findConfig(CONFIG_SHORTCUT);
    }

    private Config findConfig(String key) {
        if (config == null || key == null) {
            return null;
        }
        for (Config entry : config) {
            if (entry != null && key.equals(entry.key)) {
                return entry;
            }
        }
        return null;
    }

    public boolean isRoot() {
        return root;
    }

    public void setRoot(boolean root) {
        this.root = root;
    }

    public boolean isHomeMenu() {
        return PATH_HOME.equals(path_id);
    }

    /** A category menu whose VODs are listed directly, without sub-categories. */
    public boolean isLeafCategories() {
        return leafCategories;
    }

    /** The last child of its parent in the drawer. */
    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public boolean isLogout() {
        return logout;
    }

    public void setLogout(boolean logout) {
        this.logout = logout;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isDisplay() {
        return display;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public static class Config {
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
