/*
 * Keeps the reminders in booking order by schedule id, paired with one pending main-thread
 * Runnable for each that has not started yet. Every change goes through put and remove, which keep
 * the two maps in step: put first removes any earlier entry for the id and its alarm, and remove
 * cancels the alarm it takes out. Backend calls go through LoaderRequest, and the held set changes
 * only in their success handlers; createList deletes first and adds only once the delete
 * succeeded. initializeAlarm must run before an alarm can broadcast, because fire does nothing
 * without a context.
 */
package com.belretra.viettelottcommons.manager;

import com.belretra.viettelottcommons.loader.LoaderRequest;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.Reservation;
import com.belretra.viettelottcommons.serviceMethod.user.UserDataMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The user's programme reminders. The backend keeps them; this keeps the current set by schedule
 * id and an alarm for each: when a programme starts, ACTION is broadcast locally with the
 * Reservation under the extra Reservation.class.getName(), and the screens show the tune-in
 * dialog.
 */
public class ReservationManager {

    public static final String ACTION = "com.belretra.viettelottcommons.manager.ReservationManager.ACTION";

    private static ReservationManager instance = new ReservationManager();

    /**
     * Insertion order makes duplicatedItem return the earliest-booked match. This map and alarms
     * each lock on themselves, never both at once.
     */
    private final LinkedHashMap<String, Reservation> reservations = new LinkedHashMap<>();
    private final HashMap<String, Runnable> alarms = new HashMap<>();
    /**
     * Alarms are posted to the main looper, so fire runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;

    private ReservationManager() {
    }

    public static ReservationManager get() {
        return instance;
    }

    private static UserDataMethod userData() {
        return LoaderRequest.service(UserDataMethod.class);
    }

    /** Keeps the context the alarms broadcast through. */
    public void initializeAlarm(Context context) {
        // The application context is kept so the singleton holds no Activity.
        this.context = context.getApplicationContext();
    }

    /** Reloads the reminders from the backend and sets their alarms; failures keep what is held. */
    public void retrieve() {
        // When logged out, everything held is dropped locally with no request.
        if (!HandheldAuthorization.getInstance().isLogIn()) {
            replaceAll(null);
            return;
        }
        // No callback: the result is applied only on success, and a failure keeps the held set.
        LoaderRequest.enqueue(userData().getReservations(AuthManager.getAccessToken()), null,
                new LoaderRequest.Handler<Reservation[]>() {
                    @Override
                    public void onResponse(Reservation[] body) {
                        replaceAll(body);
                    }
                });
    }

    /**
     * Loads the reminders from the backend and hands them over as a Reservation[] (null when
     * there is none); the reminders held here and their alarms are left as they are.
     */
    public void getReservationsWithoutAlarm(final WindmillCallback callback) {
        LoaderRequest.enqueue(userData().getReservations(AuthManager.getAccessToken()), callback,
                new LoaderRequest.Handler<Reservation[]>() {
                    @Override
                    public void onResponse(Reservation[] body) {
                        // An empty array is handed over as null, the same as no body.
                        callback.onSuccess(body == null || body.length == 0 ? null : body);
                    }
                });
    }

    public boolean contains(String scheduleId) {
        synchronized (reservations) {
            return reservations.containsKey(scheduleId);
        }
    }

    /**
     * Package-private; MyContentManager uses it for the profile reservation layout.
     */
    boolean hasReservations() {
        synchronized (reservations) {
            return !reservations.isEmpty();
        }
    }

    /** A reminder that starts at the same time, or null. */
    public Reservation duplicatedItem(long startTime) {
        // Start times must match to the millisecond.
        synchronized (reservations) {
            for (Reservation reservation : reservations.values()) {
                if (reservation.getStartTime() == startTime) {
                    return reservation;
                }
            }
        }
        return null;
    }

    /** (r, null) books r, (null, r) cancels r, (new, old) replaces old with new. */
    public void create(Reservation toAdd, Reservation toRemove, WindmillCallback callback) {
        ArrayList<Reservation> adds = new ArrayList<>();
        ArrayList<Reservation> removes = new ArrayList<>();
        if (toAdd != null) {
            adds.add(toAdd);
        }
        if (toRemove != null) {
            removes.add(toRemove);
        }
        createList(adds, removes, callback);
    }

    /** Cancels toRemove and books toAdd (either may be null) on the backend, then here. */
    public void createList(final ArrayList<Reservation> toAdd, final ArrayList<Reservation> toRemove,
                           final WindmillCallback callback) {
        // With nothing to cancel, booking starts at once.
        if (toRemove == null || toRemove.isEmpty()) {
            add(toAdd, callback);
            return;
        }
        StringBuilder ids = new StringBuilder();
        for (Reservation reservation : toRemove) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(reservation.getScheduleId());
        }
        LoaderRequest.enqueue(userData().deleteReservations(AuthManager.getAccessToken(), ids.toString()), callback,
                new LoaderRequest.Handler<Void>() {
                    @Override
                    public void onResponse(Void body) {
                        // Local entries go only after the backend delete succeeded; if the delete
                        // fails, no booking is attempted.
                        for (Reservation reservation : toRemove) {
                            remove(reservation.getScheduleId());
                        }
                        add(toAdd, callback);
                    }
                });
    }

    private void add(final ArrayList<Reservation> toAdd, final WindmillCallback callback) {
        if (toAdd == null || toAdd.isEmpty()) {
            // With nothing to book the callback still completes, with null.
            callback.onSuccess(null);
            return;
        }
        Reservation[] body = toAdd.toArray(new Reservation[toAdd.size()]);
        LoaderRequest.enqueue(userData().addReservations(AuthManager.getAccessToken(), body), callback,
                new LoaderRequest.Handler<Void>() {
                    @Override
                    public void onResponse(Void ignored) {
                        for (Reservation reservation : toAdd) {
                            put(reservation);
                        }
                        callback.onSuccess(null);
                    }
                });
    }

    private void replaceAll(Reservation[] list) {
        // Keys are copied under the lock first, because remove changes the map and would break
        // iteration over it.
        ArrayList<String> held;
        synchronized (reservations) {
            held = new ArrayList<>(reservations.keySet());
        }
        for (String scheduleId : held) {
            remove(scheduleId);
        }
        if (list != null) {
            for (Reservation reservation : list) {
                put(reservation);
            }
        }
    }

    private void put(final Reservation reservation) {
        // Clearing the earlier entry for this id cancels its alarm, so booking the same schedule
        // again leaves only one alarm.
        remove(reservation.getScheduleId());
        synchronized (reservations) {
            reservations.put(reservation.getScheduleId(), reservation);
        }
        // Delay counts from server time: a start 10,000 ms ahead posts the alarm 10,000 ms later.
        // A start already past keeps the reminder held but sets no alarm.
        long delay = reservation.getStartTime() - TimeManager.getInstance().getServerCurrentTimeMillis();
        if (delay < 0) {
            return;
        }
        Runnable alarm = new Runnable() {
            @Override
            public void run() {
                // A firing alarm removes its own entry first, so alarms holds only pending ones.
                synchronized (alarms) {
                    alarms.remove(reservation.getScheduleId());
                }
                fire(reservation);
            }
        };
        synchronized (alarms) {
            alarms.put(reservation.getScheduleId(), alarm);
        }
        handler.postDelayed(alarm, delay);
    }

    private void remove(String scheduleId) {
        synchronized (reservations) {
            reservations.remove(scheduleId);
        }
        Runnable alarm;
        synchronized (alarms) {
            alarm = alarms.remove(scheduleId);
        }
        if (alarm != null) {
            handler.removeCallbacks(alarm);
        }
    }

    /** Forgets the reminders and their alarms (logout); the backend keeps them. */
    void clear() {
        replaceAll(null);
    }

    private void fire(Reservation reservation) {
        // Skips when initializeAlarm was never called or the user has logged out by the time the
        // alarm goes off.
        if (context == null || !HandheldAuthorization.getInstance().isLogIn()) {
            return;
        }
        Intent intent = new Intent(ACTION);
        intent.putExtra(Reservation.class.getName(), reservation);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
