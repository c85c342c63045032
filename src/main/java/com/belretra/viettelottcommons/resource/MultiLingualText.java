package com.belretra.viettelottcommons.resource;

import java.util.List;

/**
 * A text in one language, as the server sends it in the name, title and *_text lists.
 */
public class MultiLingualText {
    private String lang;
    private String text;

    public MultiLingualText(String lang, String text) {
        this.lang = lang;
        this.text = text;
    }

    public String getLang() {
        return lang;
    }

    public String getText() {
        return text;
    }

    /**
     * The text in lang; when that language is missing, the first text of the list. Null only for
     * an empty or missing list.
     */
    public static String getText(MultiLingualText[] texts, String lang) {
        if (texts == null || texts.length == 0) {
            return null;
        }
        for (MultiLingualText mlt : texts) {
            if (mlt != null && mlt.lang != null && mlt.lang.equals(lang)) {
                return mlt.text;
            }
        }
        for (MultiLingualText mlt : texts) {
            if (mlt != null) {
                return mlt.text;
            }
        }
        return null;
    }

    public static String getText(List<MultiLingualText> texts, String lang) {
        if (texts == null) {
            return null;
        }
        return getText(texts.toArray(new MultiLingualText[texts.size()]), lang);
    }
}
