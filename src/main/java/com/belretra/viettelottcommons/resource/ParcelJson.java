package com.belretra.viettelottcommons.resource;

import android.os.Parcel;

import com.google.gson.Gson;

/**
 * Writes a model to a Parcel as its JSON text and reads it back. The models mirror the server's
 * JSON, so their whole state (nested programs, products, channels, texts, and the client-side
 * flags) travels this way; the class name goes first so that a base class rebuilds the subclass
 * that was written.
 */
public class ParcelJson {
    private static final Gson GSON = new Gson();

    public static void write(Parcel dest, Object model) {
        dest.writeString(model.getClass().getName());
        dest.writeString(GSON.toJson(model));
    }

    public static <T> T read(Parcel in, Class<T> base) {
        String className = in.readString();
        String json = in.readString();
        Class<?> type = base;
        try {
            Class<?> written = Class.forName(className, true, base.getClassLoader());
            if (base.isAssignableFrom(written)) {
                type = written;
            }
        } catch (ClassNotFoundException e) {
            // keeps the base class
        }
        return base.cast(GSON.fromJson(json, type));
    }
}
