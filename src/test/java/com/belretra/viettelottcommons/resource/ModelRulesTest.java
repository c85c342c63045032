/*
 * Parses server-shaped JSON with Gson into the commons models and checks the rules the models
 * compute from it. Tests that involve expiry build their JSON from System.currentTimeMillis, so
 * what counts as past or remaining is always relative to the moment the test runs.
 */
package com.belretra.viettelottcommons.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import com.belretra.viettelottcommons.R;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ads.Ad;
import com.belretra.viettelottcommons.resource.ads.PlacementDecision;
import com.belretra.viettelottcommons.resource.response.PurchaseListRes;
import com.belretra.viettelottcommons.resource.response.SearchResultRes;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import retrofit2.Call;

/** The rules the commons models carry, on models read from the server's JSON. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    private final Gson gson = new Gson();

    private <T> T read(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    @Test
    public void localizedTextFallsBackToTheFirstWhenTheLanguageIsMissing() {
        // en is found. fr is missing, so the first entry, vi, is used, and a model with no titles
        // gives null.
        Program program = read("{title:[{lang:'vi',text:'Phim'},{lang:'en',text:'Film'}]}", Program.class);
        assertEquals("Film", program.getTitle("en"));
        assertEquals("Phim", program.getTitle("fr"));
        assertNull(read("{}", Program.class).getTitle("en"));
    }

    @Test
    public void apiErrorBuiltOnTheClientCarriesItsBodyAndMapsPlayerCodes() {
        // An ApiError built on the client puts its status, code and message into the nested error
        // body.
        ApiError error = new ApiError(-205, "H0205", "no box");
        assertEquals("H0205", error.getError().getCode());
        assertEquals("no box", error.getError().getMessage());
        assertEquals(-205, error.getError().getStatus());
        // -20481 maps to H0300, and an unmapped code gives null.
        assertEquals("H0300", ApiError.getErrorCode(-20481));
        assertNull(ApiError.getErrorCode(12345));
        assertEquals(R.string.error_h0201, ApiError.getErrerString(ApiError.getErrorCode(-250)));
        // When read from JSON, the status and code come from the nested error object.
        ApiError server = read("{error:{code:'F0102',message:'wrong',status:401}}", ApiError.class);
        assertEquals(401, server.getStatusCode());
        assertEquals("F0102", server.getErrorCode());
    }

    @Test
    public void purchaseMarksTheProductAndTheRentalPeriodBought() {
        Product product = read("{id:'P',rental_periods:[{period:7,unit:'day',price:10},"
                + "{period:1,unit:'month',price:30}]}", Product.class);
        // rentalPeriod is in seconds: 2592000 = 30 × 86400, thirty days. That matches the
        // one-month period and not the seven-day one, so the product and that period are marked
        // bought, and getPeriodPuchased returns the same period object.
        PurchaseListRes purchases = read("{data:[{productId:'P',rentalPeriod:2592000}]}", PurchaseListRes.class);
        product.checkPurchasedInfo(purchases, true);
        assertTrue(product.isPurchased());
        assertFalse(product.getRental_periods().get(0).isPurchased());
        assertTrue(product.getRental_periods().get(1).isPurchased());
        assertSame(product.getRental_periods().get(1), product.getPeriodPuchased(purchases));
    }

    @Test
    public void productWithoutPaidPeriodIsFree() {
        // A product with no rental periods counts as free.
        assertTrue(read("{}", Product.class).isFree());
        // One zero-price period makes the product a free rental period but not free. The final
        // price uses the salePrice of 15 rather than the price of 20.
        Product trial = read("{rental_periods:[{price:0},{price:20,salePrice:15}]}", Product.class);
        assertFalse(trial.isFree());
        assertTrue(trial.isFreeRentalPeriod());
        assertEquals(15f, trial.getFpackageFinalPrice(trial.getRental_periods().get(1), "VND"), 0f);
    }

    @Test
    public void purchaseCancelAndRemainingDays() {
        // The text "null" reads as not canceled, while a real date text reads as canceled.
        assertFalse(read("{canceledDate:'null'}", Purchase.class).isCanceled());
        assertTrue(read("{canceledDate:'2026-12-01'}", Purchase.class).isCanceled());
        // Two days and one minute remaining is reported as 3, so a partial day counts as a whole
        // one.
        long inTwoDaysAndABit = System.currentTimeMillis() + 2 * 86400000L + 60000L;
        assertEquals(3, read("{expireDate:" + inTwoDaysAndABit + "}", Purchase.class).getRemainDay());
    }

    @Test
    public void monthlyListKeepsPackagesThatHaveNotExpired() {
        long past = System.currentTimeMillis() - 1000;
        // a is not a package, b expired a second ago and c has no expiry date, so only c is kept.
        PurchaseListRes res = read("{data:[{id:'a',productType:'single'},{id:'b',productType:'package',expireDate:"
                + past + "},{id:'c',productType:'package'}]}", PurchaseListRes.class);
        final ArrayList<Object> got = new ArrayList<>();
        res.filterPurchaseList(new WindmillCallback() {
            @Override
            public void onFailure(Call call, Throwable throwable) {
            }

            @Override
            public void onSuccess(Object data) {
                got.add(data);
            }

            @Override
            public void onError(ApiError error) {
            }
        });
        // The filtered list arrives synchronously through onSuccess, as the first item recorded.
        ArrayList<?> kept = (ArrayList<?>) got.get(0);
        assertEquals(1, kept.size());
        assertEquals("c", ((Purchase) kept.get(0)).getId());
    }

    @Test
    public void scheduleTimesComeFromTheServerTimeText() {
        Schedule schedule = read("{start_time:'2026-12-18T20:00:00+0700'}", Schedule.class);
        // getStart is the epoch milliseconds of the text with its +0700 offset applied.
        assertEquals(1797598800000L, schedule.getStart());
    }

    @Test
    public void vodInfoTravelsInABundleAsItsSubclass() {
        Vod vod = read("{id:'V',program:{id:'P',title:[{lang:'vi',text:'Phim'}]},"
                + "product:[{id:'S',type:'single',locations:[{locator:'enc.m3u8',encryption:true},{locator:'clear.m3u8'}]}]}", Vod.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("info", new ProgramVodInfo(vod));
        // Writing the bundle to a parcel and reading it back exercises the Parcelable code. The
        // class loader lets readBundle recreate the ProgramVodInfo subclass.
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle back = parcel.readBundle(getClass().getClassLoader());
        VodInfo info = back.getParcelable("info");
        assertTrue(info instanceof ProgramVodInfo);
        assertEquals("S", ((ProgramVodInfo) info).getProduct().getId());
        assertEquals("Phim", info.getTitle());
        // The encrypted location becomes the player locator and the unencrypted one the cast
        // locator.
        assertEquals("enc.m3u8", info.getLocator());
        assertEquals("clear.m3u8", info.getLocatorChromeCast());
    }

    @Test
    public void searchBranchesAreTypedAndAStoredResultDropsEndedComingProgrammes() {
        long now = System.currentTimeMillis();
        SearchResultRes res = read("{results:{channel:{total:1,data:[{id:'C'}]},"
                + "schedule:{total:2,data:[{id:'old',end:" + (now - 1000) + "},{id:'new',end:" + (now + 60000) + "}]},"
                + "movie:{total:1,data:[{id:'V'}]}}}", SearchResultRes.class);
        // Each branch parses into its own type: channel into SearchChannelCategory, and movie
        // items into Vod.
        assertTrue(res.getSearchResult("channel") instanceof SearchChannelCategory);
        assertTrue(res.getSearchResult("movie").getData().get(0) instanceof Vod);
        // A branch missing from the results reports size 0.
        assertEquals(0, res.getSearchResultSize("tvshow"));
        // This drops the schedule whose end time has already passed.
        res.filterAllContents();
        assertEquals(1, res.getSearchResultSize("schedule"));
        assertEquals("new", ((SearchScheduleCategory) res.getSearchResult("schedule")).getData().get(0).getId());
    }

    @Test
    public void midrollClipIsDueOnceWithinItsWindowAndTimerEventsGoRound() {
        Ad ad = read("{placementDecision:["
                + "{id:'m',opportunityType:'MID-ROLL',midRollEvent:{startTime:60},placement:[{}]},"
                + "{id:'t1',opportunityType:'TIMER',timerEvent:{frequencyTermTime:30}},"
                + "{id:'t2',opportunityType:'TIMER',timerEvent:{frequencyTermTime:30}}]}", Ad.class);
        ad.initTriggers();
        // The mid-roll starts at 60 s. 59 s is before it and 66 s is past its window, but 61 s is
        // inside, and once the clip is marked played it is no longer due at 62 s.
        assertFalse(ad.checkClipTrigger(59000));
        assertFalse(ad.checkClipTrigger(66000));
        PlacementDecision clip = ad.getMidrollClip(61000);
        assertEquals("m", clip.getId());
        clip.setMidrollPlayed(true);
        assertFalse(ad.checkClipTrigger(62000));
        // Timer events take turns: t2 follows t1, then t1 comes round again.
        ad.nextClipTimerEvent();
        assertEquals("t2", ad.getCurrentClipTimerEvent().getId());
        ad.nextClipTimerEvent();
        assertEquals("t1", ad.getCurrentClipTimerEvent().getId());
    }

    @Test
    public void channelIsFreeOnlyWhenNoProductCosts() {
        ChannelProduct channel = read("{product:[{type:'single'},{type:'package',rental_periods:[{price:5}]}]}",
                ChannelProduct.class);
        // With false the channel counts as free. With true the priced package makes it not free,
        // and shouldPurchase is true.
        assertTrue(channel.isFree(false));
        assertFalse(channel.isFree(true));
        assertTrue(channel.shouldPurchase());
    }
}
