// Stand-in for the Pushwoosh push server and the SDK's way to it: keeps the app's geo-zones
// (name, lat, lng) and answers "getNearestZone" with the zones sorted by distance from the
// given point (only the nearest unless "more" is 1), and sends pushes to the device, where the
// SDK hands each to the app's extension named in its manifest meta-data
// "com.pushwoosh.notification_service_extension". While unreachable every call fails with a
// NetworkException.
package com.pushwoosh.internal.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.pushwoosh.notification.NotificationServiceExtension;
import com.pushwoosh.notification.PushMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PushServer {
    private static final List<JSONObject> zones = new ArrayList<>();
    private static boolean reachable = true;

    private PushServer() {
    }

    public static synchronized void addGeoZone(String name, double lat, double lng) {
        try {
            zones.add(new JSONObject().put("name", name).put("lat", lat).put("lng", lng));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static synchronized void clear() {
        zones.clear();
        reachable = true;
    }

    public static synchronized void setReachable(boolean isReachable) {
        reachable = isReachable;
    }

    /** Fails when the server can't be reached. */
    public static synchronized void connect() throws NetworkException {
        if (!reachable) {
            throw new NetworkException("Push server unreachable");
        }
    }

    /** Sends the push to the device: the app's extension shows it or handles it itself. */
    public static void push(Context context, PushMessage message) throws NetworkException {
        connect();
        NotificationServiceExtension extension;
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            String name = meta == null ? null : meta.getString("com.pushwoosh.notification_service_extension");
            extension = name == null ? new NotificationServiceExtension()
                    : (NotificationServiceExtension) Class.forName(name).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("No push extension in the manifest", e);
        }
        extension.handleMessage(context, message);
    }

    /** Sends the request and returns what the request reads from the reply. */
    public static synchronized Object send(PushRequest request) throws NetworkException {
        connect();
        try {
            JSONObject params = request.getParams();
            JSONObject reply;
            if ("getNearestZone".equals(request.getMethod())) {
                reply = nearestZones(params);
            } else {
                throw new NetworkException("Unknown method " + request.getMethod());
            }
            return request.parseResponse(reply);
        } catch (JSONException e) {
            throw new NetworkException("Bad request or reply: " + e.getMessage());
        }
    }

    private static JSONObject nearestZones(JSONObject params) throws JSONException {
        final double lat = params.getDouble("lat");
        final double lng = params.getDouble("lng");
        List<JSONObject> sorted = new ArrayList<>();
        for (JSONObject zone : zones) {
            JSONObject copy = new JSONObject(zone.toString());
            copy.put("distance", Math.round(distance(lat, lng, zone.getDouble("lat"), zone.getDouble("lng"))));
            sorted.add(copy);
        }
        Collections.sort(sorted, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(a.optLong("distance"), b.optLong("distance"));
            }
        });
        int count = params.optInt("more") == 1 ? sorted.size() : Math.min(1, sorted.size());
        return new JSONObject().put("geozones", new JSONArray(sorted.subList(0, count)));
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
