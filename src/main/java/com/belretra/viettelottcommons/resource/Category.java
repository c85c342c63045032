package com.belretra.viettelottcommons.resource;

/**
 * A category. Type "general" has sub-categories; any other type lists its VODs. menuPath is set
 * on the client for entry-path logging.
 */
public class Category {
    private String id;
    private String type;
    private MultiLingualText[] name;
    private String posterUrl;
    private String menuPath;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getCategoryPosterUrl() {
        return posterUrl;
    }

    public String getMenuPath() {
        return menuPath;
    }

    public void setMenuPath(String menuPath) {
        this.menuPath = menuPath;
    }
}
