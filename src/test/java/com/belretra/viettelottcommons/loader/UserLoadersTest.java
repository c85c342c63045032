/*
 * Calls the account, user-data, playback, purchase and wallet loaders against the local
 * BackendServer that the Backend rule restarts for each test. Most tests first sign in through
 * backend.signIn. They then check both the loader's answer and the state left in shared singletons
 * such as HandheldAuthorization, AuthManager and ChannelManager. Where an error is expected, the
 * test uses await and reads the error, because result would throw on it.
 */
package com.belretra.viettelottcommons.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.manager.ChannelManager;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.manager.MyContentManager;
import com.belretra.viettelottcommons.resource.ChargedResult;
import com.belretra.viettelottcommons.resource.Channel;
import com.belretra.viettelottcommons.resource.TopupHistory;
import com.belretra.viettelottcommons.resource.Vod;
import com.belretra.viettelottcommons.resource.Wallet;
import com.belretra.viettelottcommons.resource.response.ProgramList;
import com.belretra.viettelottcommons.resource.response.PrepareVodRes;
import com.belretra.viettelottcommons.resource.response.PurchaseListRes;
import com.belretra.viettelottcommons.resource.response.STBInfo;
import com.belretra.viettelottcommons.util.NetworkUtil;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The account, user-data, playback, purchase and wallet loaders against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserLoadersTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * The same singleton that the loaders update; the Backend rule signs it out before each test.
     */
    private final HandheldAuthorization auth = HandheldAuthorization.getInstance();

    private static Backend.Answer answer() {
        return new Backend.Answer();
    }

    @Test
    public void aWrongPasswordIsRefusedWithF0102() {
        Backend.Answer a = answer();
        // A wrong password must end in onError with 401 and "F0102" and leave the device signed
        // out.
        FrontEndLoader.getInstance().requestLogin(Backend.USER, "wrong", a, null);

        a.await();
        assertEquals(401, a.error.getStatusCode());
        assertEquals("F0102", a.error.getErrorCode());
        assertFalse(auth.isLogIn());
    }

    @Test
    public void autoLoginSignsTheDeviceInAgainAsItsLastUser() {
        backend.signIn();
        // Signing out after a successful sign-in leaves the last user on record, which autoLogin
        // then reuses without a password.
        auth.logOut();

        Backend.Answer a = answer();
        FrontEndLoader.getInstance().autoLogin(a, null);
        a.result();

        assertEquals(Backend.USER, auth.getCurrentId());
        assertEquals(AuthManager.UserLevel.LEVEL2, AuthManager.currentLevel());
    }

    @Test
    public void pairingStoresTheBoxAndUnpairingClearsIt() {
        backend.signIn();
        Backend.Answer wrong = answer();
        FrontEndLoader.getInstance().requestPairing("0000", wrong, null);
        // A pairing code of "0000" is refused with 400, and the pairing state is then checked to
        // change only after the accepted code.
        assertEquals(400, wrong.await().error.getStatusCode());

        Backend.Answer pair = answer();
        FrontEndLoader.getInstance().requestPairing("432100", pair, null);
        pair.result();
        assertEquals(AuthManager.UserLevel.LEVEL3, AuthManager.currentLevel());
        assertEquals("TV phòng khách", auth.getPairedSTBName());
        Backend.Answer stb = answer();
        // getSTBUdid reads the box id stored by the successful pairing; the box reports the
        // loopback address.
        UserDataLoader.getInstance().getSTBIp(auth.getSTBUdid(), stb);
        assertEquals("127.0.0.1", ((STBInfo) stb.result()).getUser().getDevice().getIp());

        Backend.Answer unpair = answer();
        FrontEndLoader.getInstance().requestUnPairing(unpair, null);
        unpair.result();
        assertFalse(auth.isPairing());
    }

    @Test
    public void tooManyDevicesIsRememberedAsU0124() {
        Backend.Answer first = answer();
        FrontEndLoader.getInstance().requestLogin("0987000002", "secret2", first, null);
        first.result();
        // The static device id is switched so the same user signs in from a second device;
        // Backend.before sets it again for the next test.
        com.belretra.viettelottcommons.WindmillConfiguration.deviceId = "second-device";
        Backend.Answer second = answer();
        FrontEndLoader.getInstance().requestLogin("0987000002", "secret2", second, null);
        second.result();

        Backend.Answer a = answer();
        FrontEndLoader.getInstance().getMyAccount(a, false, null, false);
        assertEquals("U0124", a.await().error.getErrorCode());
        // Besides the error answer, the code "U0124" is expected to be kept as a flag in
        // HandheldAuthorization.
        assertTrue(auth.getBoolean("U0124"));
    }

    @Test
    public void favouriteChannelsRefreshTheSharedSet() {
        backend.signIn();
        // A Channel built from JSON with only its id, which is all that addMyChannel needs here.
        Channel channel = new Gson().fromJson("{id:'ch2'}", Channel.class);
        Backend.Answer add = answer();
        MyContentManager.getInstance().addMyChannel(channel, add);
        add.result();
        // Emptying the shared set first shows that getMyChannels refills it from the server rather
        // than keeping the earlier add.
        ChannelManager.getInstance().setMyChannels(Collections.<String>emptyList());

        Backend.Answer a = answer();
        UserDataLoader.getInstance().getMyChannels(0, a);
        a.result();

        assertTrue(ChannelManager.getInstance().contains("ch2"));
    }

    @Test
    public void aResumePointComesBackInTheResumeListAndThePreparation() {
        backend.signIn();
        Backend.Answer put = answer();
        // The resume point of 60000 must come back unchanged both in the resume list and in the
        // checkpoint of prepare.
        UserDataLoader.getInstance().putResume("p1001", 60000, put);
        put.result();

        Backend.Answer list = answer();
        UserDataLoader.getInstance().getResumeList(0, list);
        Vod vod = ((ProgramList) list.result()).getData().get(0);
        assertEquals("p1001", vod.getId());
        assertEquals(60000, vod.getTimeOffset());

        Backend.Answer prepare = answer();
        PlaybackLoader.getInstance().prepare(NetworkUtil.NetworkType.WIFI, true, 0, prepare, "p1001", "prod.free");
        PrepareVodRes res = prepare.result();
        assertEquals(60000, res.getCheckpoint().getTime_offset());
        // The playback address points at this test's own server port.
        assertEquals("127.0.0.1:" + backend.server.getPort(), res.getGsdm().getGlb_addresses().get(0));
    }

    @Test
    public void paidContentPlaysOnlyOnceBought() {
        backend.signIn();
        Backend.Answer refused = answer();
        PlaybackLoader.getInstance().prepare(NetworkUtil.NetworkType.WIFI, true, 0, refused, "p1003", "prod.single.p1003");
        // Before the purchase is recorded, prepare for the paid product is refused with 403.
        assertEquals(403, refused.await().error.getStatusCode());

        // Recording the purchase on the server is what lets the second prepare succeed and the
        // purchase list return this product.
        backend.server.setPaid(Backend.USER, "prod.single.p1003");
        Backend.Answer played = answer();
        PlaybackLoader.getInstance().prepare(NetworkUtil.NetworkType.WIFI, true, 0, played, "p1003", "prod.single.p1003");
        assertNotNull(played.result());
        Backend.Answer purchases = answer();
        PurchaseCheckLoader.getInstance().getPurchaseList(0, true, purchases);
        assertEquals("prod.single.p1003", ((PurchaseListRes) purchases.result()).getData().get(0).getProductId());
    }

    @Test
    public void billingNeverComesBackPaid() {
        backend.signIn();
        Backend.Answer upsell = answer();
        PurchaseLoader.getInstance().purchaseUpsell("prod.basic", 1, "month", "", null, upsell);
        // The upsell purchase is answered with 402, and the purchase list stays empty afterwards.
        assertEquals(402, upsell.await().error.getStatusCode());

        Backend.Answer purchases = answer();
        PurchaseCheckLoader.getInstance().getPurchaseList(0, false, purchases);
        assertTrue(((PurchaseListRes) purchases.result()).getData().isEmpty());
    }

    @Test
    public void aScratchCardTopsUpTheWalletAndItsHistory() {
        backend.signIn();
        Backend.Answer card = answer();
        VWalletLoader.getInstance().requsetTopUpByScratchCard(AuthManager.getAccessToken(), Backend.USER,
                "10000000001", "123456789012", card);
        assertNotNull((ChargedResult) card.result());

        Backend.Answer balance = answer();
        VWalletLoader.getInstance().getMyWalletBalance(balance);
        assertEquals(70000, ((Wallet) balance.result()).getTopup());
        Backend.Answer history = answer();
        // The upper bound lies one second past now, so the top-up just recorded falls inside the
        // range.
        VWalletLoader.getInstance().getTopupHistory(0, System.currentTimeMillis() + 1000, 0, 100, history);
        assertEquals(1, ((TopupHistory) history.result()).getData().size());
    }
}
