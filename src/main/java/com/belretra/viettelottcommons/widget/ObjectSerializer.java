/*
 * Converts a Serializable to a one-line Base64 string using Java serialization, so an object can
 * be stored as text, and converts that string back. The two methods are inverses, and null
 * round-trips: it is written as an empty string, and an empty or null string is read back as null.
 */
package com.belretra.viettelottcommons.widget;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** Turns a Serializable into a string (for preferences) and back. */
public class ObjectSerializer {

    /**
     * The Base64 uses NO_WRAP, so the result has no line breaks, and deserialize must decode with
     * the same flag.
     */
    public static String serialize(Serializable obj) throws IOException {
        if (obj == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(obj);
        // Closing flushes the object stream into the byte buffer before its bytes are taken.
        out.close();
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /** The object, or null for an empty string; an unknown class is reported as an IOException. */
    public static Object deserialize(String str) throws IOException {
        if (str == null || str.isEmpty()) {
            return null;
        }
        byte[] data;
        // Malformed Base64 surfaces as IllegalArgumentException, so it is rewrapped to keep
        // IOException the only checked failure.
        try {
            data = Base64.decode(str, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new IOException("not a serialized object", e);
        }
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
        try {
            return in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
    }
}
