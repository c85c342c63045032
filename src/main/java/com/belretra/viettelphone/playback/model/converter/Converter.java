package com.belretra.viettelphone.playback.model.converter;

/**
 * Turns a source string into its value.
 */
public abstract class Converter {
    protected String src;

    public Converter(String src) {
        this.src = src;
    }

    public abstract String convert();
}
