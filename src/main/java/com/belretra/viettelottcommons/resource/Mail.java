/*
 * Announcement model filled from JSON. Names and descriptions are per-language lists read with a
 * fallback to the first text. The whole object, nested action included, crosses a Parcel as JSON
 * text through ParcelJson.
 */
package com.belretra.viettelottcommons.resource;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * An announcement. license_start and license_end ("yyyy-MM-dd'T'HH:mm:ssZ") bound when it is
 * shown; action, when set, is what opening it leads to (type "key" and id "id" of a notify).
 */
public class Mail implements Parcelable {
    private String id;
    private ArrayList<MultiLingualText> name;
    private ArrayList<MultiLingualText> description;
    /**
     * Kept as the raw timestamp text, like license_end; nothing in this class parses or compares
     * either of them.
     */
    private String license_start;
    private String license_end;
    private Action action;

    /**
     * A public no-arg constructor plus the setters let a Mail be built on the client as well as
     * from JSON.
     */
    public Mail() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName(String lang) {
        // Falls back to the first listed name when lang is missing, and returns null when the list
        // is empty or unset.
        return MultiLingualText.getText(name, lang);
    }

    public void setName(ArrayList<MultiLingualText> name) {
        this.name = name;
    }

    public String getDescription(String lang) {
        return MultiLingualText.getText(description, lang);
    }

    public void setDescription(ArrayList<MultiLingualText> description) {
        this.description = description;
    }

    public String getLicense_start() {
        return license_start;
    }

    public void setLicense_start(String license_start) {
        this.license_start = license_start;
    }

    public String getLicense_end() {
        return license_end;
    }

    public Action getAction() {
        return action;
    }

    /**
     * Plain nested object that needs no Parcelable code of its own, because it travels inside the
     * parent's JSON text.
     */
    public static class Action {
        private String type;
        private String id;

        public String getType() {
            return type;
        }

        public String getId() {
            return id;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelJson.write(dest, this);
    }

    public static final Creator<Mail> CREATOR = new Creator<Mail>() {
        @Override
        public Mail createFromParcel(Parcel in) {
            // Gson restores every field from the written JSON, the action and both text lists
            // included.
            return ParcelJson.read(in, Mail.class);
        }

        @Override
        public Mail[] newArray(int size) {
            return new Mail[size];
        }
    };
}
