/*
 * Puts two reminders on the server through ReservationManager, cancels one from My content's
 * reservation list, and reads the rest back through the same manager. Both calls report through
 * keep, which stores each successful answer in answer[0] for the test to read after a wait.
 */
package com.belretra.viettelphone.ui.fragment.profile;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.ReservationManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.MultiLingualText;
import com.belretra.viettelottcommons.resource.Reservation;
import com.belretra.viettelphone.R;
import com.belretra.viettelphone.start.Started;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import retrofit2.Call;

import static org.junit.Assert.assertEquals;

/** My content's reminders: select one in the reservations list and cancel it on the server. */
@RunWith(RobolectricTestRunner.class)
public class ReserveTest {
    @Rule
    public Started app = new Started();

    /**
     * A single slot, overwritten by each successful answer; errors and failures leave its last
     * value in place.
     */
    private final Object[] answer = new Object[1];

    private final WindmillCallback keep = new WindmillCallback() {
        @Override
        public void onSuccess(Object data) {
            answer[0] = data;
        }

        @Override
        public void onError(ApiError error) {
        }

        @Override
        public void onFailure(Call call, Throwable t) {
        }
    };

    private static Reservation reminder(String id, String title, long inMinutes) {
        // Starts inMinutes from now and lasts 30 minutes. For 60, the start is 3,600,000 ms ahead
        // and the end 5,400,000 ms ahead.
        long start = System.currentTimeMillis() + inMinutes * 60000L;
        return new Reservation("ch1", id, 1, 0, new MultiLingualText[]{new MultiLingualText("vi", title)}, "HD",
                start, start + 1800000L);
    }

    @Test
    public void aSelectedReminderIsCancelledOnTheServer() {
        for (int i = 0; i < 5 && app.phone.find("edtUserId") == null; i++) {
            app.phone.settle(5000);
        }
        app.signIn();
        ArrayList<Reservation> two = new ArrayList<>();
        two.add(reminder("s.r1", "Tin A", 60));
        two.add(reminder("s.r2", "Tin B", 120));
        ReservationManager.get().createList(two, null, keep);
        app.phone.settle(5000);
        app.phone.activity().findViewById(R.id.mycontent).performClick();
        app.phone.settle(8000);
        app.phone.tap("icon_more_reserve");
        app.phone.settle(8000);
        app.phone.tap("Tin A");
        app.phone.settle(2000);
        app.phone.tap("btndelete");
        app.phone.settle(8000);
        // This query's answer replaces the createList answer in answer[0], and the cast below
        // expects it to be an array of reservations.
        ReservationManager.get().getReservationsWithoutAlarm(keep);
        app.phone.settle(5000);
        Reservation[] left = (Reservation[]) answer[0];
        assertEquals(app.phone.screen(), 1, left.length);
        // Tin A was s.r1, so the one left must be s.r2.
        assertEquals("s.r2", left[0].getScheduleId());
    }
}
