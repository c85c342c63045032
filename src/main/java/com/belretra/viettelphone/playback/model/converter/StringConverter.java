/*
 * A Converter whose convert() returns the src string from the superclass unchanged, so null stays
 * null.
 */
package com.belretra.viettelphone.playback.model.converter;

public class StringConverter extends Converter {

    private static final String TAG = StringConverter.class.getSimpleName();

    public StringConverter(String src) {
        super(src);
    }

    @Override
    public String convert() {
        return src;
    }
}
