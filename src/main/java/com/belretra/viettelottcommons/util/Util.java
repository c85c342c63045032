package com.belretra.viettelottcommons.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class Util {

    /**
     * Whether the installed version is at least the server's, comparing the dotted parts as
     * numbers ("1.2.10" is newer than "1.2.9"; a missing part counts as 0, a non-number part as
     * 0). With no server version there is nothing to compare, so the app counts as latest.
     */
    public static boolean isLatestVersion(Context context, String serverVersion) {
        if (serverVersion == null || serverVersion.trim().isEmpty()) {
            return true;
        }
        String installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
        return compareVersions(installed, serverVersion) >= 0;
    }

    static int compareVersions(String a, String b) {
        String[] pa = a == null ? new String[0] : a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? parsePart(pa[i]) : 0;
            int vb = i < pb.length ? parsePart(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parsePart(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
