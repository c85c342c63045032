/*
 * Channel model whose fields are filled from JSON. It crosses a Parcel as JSON text through
 * ParcelJson, carrying its whole state instead of field by field.
 */
package com.belretra.viettelottcommons.resource;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A TV channel. pid is the channel's numeric program id; genres are ids such as "1:1".
 */
public class Channel implements Parcelable {
    private String id;
    private MultiLingualText[] name;
    private int pid;
    private ArrayList<String> genres;
    private boolean catchUp;

    public String getId() {
        return id;
    }

    /**
     * Gives the text in lang, otherwise the first listed name, and null only when the channel has
     * no names.
     */
    public String getName(String lang) {
        return MultiLingualText.getText(name, lang);
    }

    public int getPid() {
        return pid;
    }

    public ArrayList<String> getGenres() {
        return genres;
    }

    public boolean getCatchUpState() {
        return catchUp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the class name and then the JSON, which ParcelJson.read below reads back in the
        // same order.
        ParcelJson.write(dest, this);
    }

    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel in) {
            // Gson rebuilds the object, so every field, genres and catchUp included, comes back
            // from the JSON.
            return ParcelJson.read(in, Channel.class);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };
}
