package com.belretra.viettelottcommons.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Fonts from the app's assets, loaded once each. init must run first (WindmillConfiguration.init
 * calls it); before that, and for a font the assets lack, getFont gives Typeface.DEFAULT.
 */
public class Rs {

    private static Context sContext;
    private static final HashMap<String, Typeface> sFonts = new HashMap<>();

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /** The font file "fonts/" + fontName, e.g. "Roboto-Bold.ttf". */
    public static synchronized Typeface getFont(String fontName) {
        Typeface font = sFonts.get(fontName);
        if (font != null) {
            return font;
        }
        if (sContext == null) {
            return Typeface.DEFAULT;
        }
        try {
            font = Typeface.createFromAsset(sContext.getAssets(), "fonts/" + fontName);
        } catch (RuntimeException e) {
            font = Typeface.DEFAULT;
        }
        sFonts.put(fontName, font);
        return font;
    }
}
