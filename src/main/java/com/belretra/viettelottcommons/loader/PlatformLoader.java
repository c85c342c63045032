package com.belretra.viettelottcommons.loader;

import com.belretra.viettelottcommons.GlobalInfo;
import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.def.PlatformFileds;
import com.belretra.viettelottcommons.resource.response.PlatformRes;
import com.belretra.viettelottcommons.service.PlatformService;

/**
 * The platform's key/value settings (keys in def/PlatformFileds) and the announcements.
 */
public class PlatformLoader {

    /** Mails per page. */
    static final int MAIL_PAGE_SIZE = 20;

    private static final PlatformLoader instance = new PlatformLoader();

    private volatile PlatformRes platform;

    private PlatformLoader() {
    }

    public static PlatformLoader getInstance() {
        return instance;
    }

    /** → PlatformRes; keeps it for getPlatFormValue and applies the SpotX and announcement settings. */
    public void loadPlatform(final WindmillCallback callback) {
        LoaderRequest.enqueue(LoaderRequest.service(PlatformService.class).getPlatform(LoaderRequest.token()),
                callback, new LoaderRequest.Handler<PlatformRes>() {
                    @Override
                    public void onResponse(PlatformRes body) {
                        platform = body;
                        if (body != null) {
                            GlobalInfo.setSpotXData(body.getValue(PlatformFileds.SPOTX_CONFIG));
                            WindmillConfiguration.isAnnoucement = "true".equalsIgnoreCase(body.getValue(PlatformFileds.ANNOUCEMENT));
                        }
                        if (callback != null) {
                            callback.onSuccess(body);
                        }
                    }
                });
    }

    /** The value of a platform key, or null before loading or when the key is missing. */
    public String getPlatFormValue(String key) {
        PlatformRes res = platform;
        return res == null ? null : res.getValue(key);
    }

    /** → MailListRes: a page of the mails of the comma-separated types. */
    public void getMailList(String types, int offset, WindmillCallback callback) {
        LoaderRequest.enqueue(LoaderRequest.service(PlatformService.class)
                .getMails(LoaderRequest.token(), types, offset, MAIL_PAGE_SIZE), callback);
    }

    /** → MailListRes: the pairing guide mails. */
    public void getPairingGuide(WindmillCallback callback) {
        LoaderRequest.enqueue(LoaderRequest.service(PlatformService.class)
                .getPairingGuide(LoaderRequest.token()), callback);
    }
}
