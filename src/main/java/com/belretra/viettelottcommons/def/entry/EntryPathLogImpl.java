package com.belretra.viettelottcommons.def.entry;

/**
 * The navigation path a user took to the content being watched or bought: the host and entry of
 * the last opened detail, the menu sub-path, and whether it was reached from related content.
 */
public class EntryPathLogImpl {

    private static EntryPathLogImpl instance;

    private String host;
    private String entry;
    private String subPath;
    private boolean relateContentMode;

    public static synchronized EntryPathLogImpl getInstance() {
        if (instance == null) {
            instance = new EntryPathLogImpl();
        }
        return instance;
    }

    public void updateLog(String host, String entry) {
        this.host = host;
        this.entry = entry;
    }

    public void setSubPath(String subPath) {
        this.subPath = subPath;
    }

    public void setRelateContentMode(boolean relateContentMode) {
        this.relateContentMode = relateContentMode;
    }

    /**
     * Host, entry and sub-path joined by "/", skipping the unset ones, with "/related" at the end
     * in related-content mode; e.g. "facebook/P1/VC_OTT".
     */
    public String getPurchaseMenuString() {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{host, entry, subPath, relateContentMode ? "related" : null}) {
            if (part == null || part.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(part);
        }
        return sb.toString();
    }
}
