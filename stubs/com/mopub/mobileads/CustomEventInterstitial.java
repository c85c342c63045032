// Stand-in for the MoPub ad SDK: the base of a mediation adapter for full-screen ads. MoPub calls
// loadInterstitial, then showInterstitial once the listener heard onInterstitialLoaded, and
// onInvalidate when it is done with the adapter.
package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

public abstract class CustomEventInterstitial {
    public interface CustomEventInterstitialListener {
        void onInterstitialLoaded();

        void onInterstitialFailed(MoPubErrorCode errorCode);

        void onInterstitialShown();

        void onInterstitialClicked();

        void onInterstitialDismissed();
    }

    protected abstract void loadInterstitial(Context context, CustomEventInterstitialListener listener,
                                             Map<String, Object> serverExtras, Map<String, String> localExtras);

    protected abstract void showInterstitial();

    protected abstract void onInvalidate();
}
