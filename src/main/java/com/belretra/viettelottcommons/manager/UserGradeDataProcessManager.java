package com.belretra.viettelottcommons.manager;

/**
 * What the channel request asks for, by the user's grade.
 */
public class UserGradeDataProcessManager {

    private static UserGradeDataProcessManager instance = new UserGradeDataProcessManager();

    private UserGradeDataProcessManager() {
    }

    public static UserGradeDataProcessManager getInstacne() {
        return instance;
    }

    /**
     * Whether the channel list should carry the entitlement products: only a logged-in user
     * (LEVEL2 or LEVEL3) has entitlements to show.
     */
    public Boolean getIncludeProduct() {
        return AuthManager.currentLevel() != AuthManager.UserLevel.LEVEL1;
    }
}
