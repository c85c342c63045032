/*
 * Describes the running phone as a device record. Only the id comes from the caller; the
 * constructor reads the other values from android.os.Build or sets them as constants. Getters
 * expose every field, and toString prints all of them on one line.
 */
package com.belretra.viettelphone.playback.model;

import android.os.Build;

public class Device {

    private String id = null;
    private String model = null;
    private String modelNo = null;
    private String modelName = null;
    private String osName = null;
    private String osVersion = null;
    private String manufacture = null;
    private String type = null;

    /**
     * The name argument becomes the id, and setId is the only way to change any field later. model
     * and type are the fixed strings "ANDROID_PHONE" and "phone". The rest are copied once from
     * android.os.Build when the object is built.
     */
    public Device(String name) {
        super();
        id = name;
        model = "ANDROID_PHONE";
        modelNo = Build.MODEL;
        // modelName starts as null and has no setter, so getModelName always returns null.
        modelName = null;
        // osName holds Build.ID, the platform's build ID string, not Build.VERSION data; osVersion
        // below holds the release string such as "9".
        osName = Build.ID;
        osVersion = Build.VERSION.RELEASE;
        manufacture = Build.MANUFACTURER;
        type = "phone";
    }

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getModel() {
        return model;
    }
    public String getModelNo() {
        return modelNo;
    }
    public String getModelName() {
        return modelName;
    }
    public String getOsName() {
        return osName;
    }
    public String getOsVersion() {
        return osVersion;
    }
    public String getManufacture() {
        return manufacture;
    }
    public String getType() {
        return type;
    }
    /**
     * Null fields print as the text null inside the quotes, for example modelName='null'.
     */
    @Override
    public String toString() {
        return "Device{" +
                "id='" + id + '\'' +
                ", model='" + model + '\'' +
                ", modelNo='" + modelNo + '\'' +
                ", modelName='" + modelName + '\'' +
                ", osName='" + osName + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", manufacture='" + manufacture + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
