// Stand-in for Google Play services (common): what a call comes back with.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
