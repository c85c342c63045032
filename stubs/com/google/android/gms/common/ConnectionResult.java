// Stand-in for Google Play services (common): outcome codes of a connection.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
