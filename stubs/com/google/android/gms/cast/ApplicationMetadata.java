// Stand-in for Google Play services (cast): the receiver application running on the device.
package com.google.android.gms.cast;

public class ApplicationMetadata {
    private final String applicationId;

    public ApplicationMetadata(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getApplicationId() {
        return applicationId;
    }
}
