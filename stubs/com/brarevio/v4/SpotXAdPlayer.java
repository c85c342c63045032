// Stand-in for the SpotX ad SDK (com.brarevio): the ad player. load() asks the observers for a
// request and the ad server for its ad group, start() shows the group in the player's view and
// plays its ads one after another, reporting start, play, time (every second), click and
// completion to the observers. Everything runs on the main looper; nothing is decoded.
package com.brarevio.v4;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.brarevio.v4.datamodel.SpotXAd;
import com.brarevio.v4.datamodel.SpotXAdGroup;
import com.brarevio.v4.exceptions.SPXException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class SpotXAdPlayer {
    public interface Observer {
        SpotXAdRequest requestForPlayer(@NonNull SpotXAdPlayer player);

        void onLoadedAds(SpotXAdPlayer player, SpotXAdGroup group, Exception error);

        void onGroupStart(SpotXAdGroup group);

        void onStart(SpotXAd ad);

        void onPlay(SpotXAd ad);

        void onPause(SpotXAd ad);

        void onComplete(SpotXAd ad);

        void onSkip(SpotXAd ad);

        void onUserClose(SpotXAd ad);

        void onError(SpotXAd ad, Exception error);

        void onClick(SpotXAd ad);

        void onTimeUpdate(SpotXAd ad, double seconds);

        void onGroupComplete(SpotXAdGroup group);
    }

    /** Events of a playing ad, as the SDK's trackers see them. */
    public enum AdEvent {
        ADSTARTED, ADPLAYING, ADPAUSED, ADTIMECHANGE, ADVOLUMECHANGE, ADVIDEOFIRSTQUARTILE,
        ADVIDEOMIDPOINT, ADVIDEOTHIRDQUARTILE, ADVIDEOCOMPLETE, ADSTOPPED, ADSKIPPED, ADUSERCLOSE
    }

    private static final long TICK_MS = 1000;

    private final List<Observer> observers = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SpotXAdGroup group;
    private int adIndex = -1;
    private long adStartedAt;
    private View adView;

    public void registerObserver(Observer observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterObserver(Observer observer) {
        observers.remove(observer);
    }

    /** The view the ads show in, or null when there is none. */
    protected abstract ViewGroup getContainer();

    protected void loadAds() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                SpotXAdRequest request = null;
                for (Observer observer : observers) {
                    request = observer.requestForPlayer(SpotXAdPlayer.this);
                    if (request != null) {
                        break;
                    }
                }
                SpotXAdGroup loaded = null;
                Exception error = null;
                try {
                    loaded = SpotXAdServer.requestAds(request);
                } catch (SPXException e) {
                    error = e;
                }
                group = loaded;
                for (Observer observer : observers) {
                    observer.onLoadedAds(SpotXAdPlayer.this, loaded, error);
                }
            }
        });
    }

    /** Plays the loaded group; does nothing before a group is loaded or while one plays. */
    public void start() {
        if (group == null || adIndex >= 0) {
            return;
        }
        ViewGroup container = getContainer();
        if (container != null) {
            adView = new View(container.getContext());
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adIndex >= 0 && adIndex < group.ads.size()) {
                        for (Observer observer : observers) {
                            observer.onClick(group.ads.get(adIndex));
                        }
                    }
                }
            });
            container.addView(adView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        for (Observer observer : observers) {
            observer.onGroupStart(group);
        }
        startAd(0);
    }

    private void startAd(int index) {
        adIndex = index;
        if (index >= group.ads.size()) {
            finishGroup();
            return;
        }
        SpotXAd ad = group.ads.get(index);
        adStartedAt = SystemClock.uptimeMillis();
        for (Observer observer : observers) {
            observer.onStart(ad);
        }
        for (Observer observer : observers) {
            observer.onPlay(ad);
        }
        handler.postDelayed(tick, TICK_MS);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            SpotXAd ad = group.ads.get(adIndex);
            double seconds = Math.min(ad.duration, (SystemClock.uptimeMillis() - adStartedAt) / 1000.0);
            for (Observer observer : observers) {
                observer.onTimeUpdate(ad, seconds);
            }
            if (seconds >= ad.duration) {
                for (Observer observer : observers) {
                    observer.onComplete(ad);
                }
                startAd(adIndex + 1);
            } else {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    private void finishGroup() {
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView = null;
        SpotXAdGroup finished = group;
        group = null;
        adIndex = -1;
        for (Observer observer : observers) {
            observer.onGroupComplete(finished);
        }
    }
}
