/*
 * Forwards ad player events to a Moat video tracker. The constructor starts the Moat analytics
 * library for the application. trackEvent creates a new tracker when an ADSTARTED event arrives
 * with an ad, maps later player events to Moat event types stamped with the last known playhead,
 * and stops and drops the tracker on complete, stop, skip or user close. The playhead changes only
 * on ADTIMECHANGE events, so each dispatched event carries the time from the most recent of those.
 */
package com.brarevio.internal.utility;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.moat.analytics.mobile.spotx.MoatAdEvent;
import com.moat.analytics.mobile.spotx.MoatAdEventType;
import com.moat.analytics.mobile.spotx.MoatAnalytics;
import com.moat.analytics.mobile.spotx.MoatFactory;
import com.moat.analytics.mobile.spotx.MoatOptions;
import com.moat.analytics.mobile.spotx.ReactiveVideoTracker;
import com.moat.analytics.mobile.spotx.ReactiveVideoTrackerPlugin;
import com.brarevio.internal.SPXContext;
import com.brarevio.v4.SpotXAdPlayer;
import com.brarevio.v4.SpotXAdRequest;
import com.brarevio.v4.datamodel.SPXConfig;
import com.brarevio.v4.datamodel.SpotXAd;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SPXMoatTracker
{
    public static final String TAG = SPXMoatTracker.class.getSimpleName();

    private SPXContext _context;
    @Nullable
    private SpotXAdRequest _request = null;

    @Nullable
    private ReactiveVideoTracker _moatVideoTracker  = null;
    /**
     * Playhead in milliseconds, reset to 0 for each new tracker and then set from ADTIMECHANGE
     * events.
     */
    private int _playheadMillis = 0;
    /**
     * Kept as the caller's own map, so writing the "adid" entry for each ad also changes the
     * caller's map.
     */
    private Map<String, String> _moatDict;
    private SPXConfig _config = null;
    /**
     * Set by ADSTARTED and cleared only once an event arrives with a non-null ad, so tracker
     * creation waits for the first event that carries an ad.
     */
    private boolean _createTracker = false;

    public SPXMoatTracker(@NonNull SPXContext context, @NonNull SPXConfig config, @NonNull Map<String, String> moatDict)
    {
        MoatOptions options = new MoatOptions();
        // Starts the library with default options against the application reached through the
        // activity's application context.
        MoatAnalytics.getInstance().start(options, (Application) (context.getActivity().getApplicationContext()));
        _context = context;
        _config = config;
        _moatDict = moatDict;
    }

    public void setAdRequest(SpotXAdRequest request)
    {
        _request = request;
    }

    public void trackEvent(SpotXAdPlayer.AdEvent adEvent, JSONObject params, SpotXAd ad, View adVideoView)
    {
        if (adEvent == SpotXAdPlayer.AdEvent.ADSTARTED) {
            _createTracker = true;
        }

        if (_createTracker && ad != null)
        {
            // Clean up an old one, if for some reason one still exists.
            if (_moatVideoTracker != null)
            {
                _moatVideoTracker.stopTracking();
                _moatVideoTracker = null;
            }

            // A new ad starts at playhead 0 until its first ADTIMECHANGE event.
            _playheadMillis = 0;

            // Create new Moat tracker for each ad to be watched.
            _moatDict.put("adid", ad.id.toString());
            String partnerCode = _config.getMoatPartnerCode();
            _moatVideoTracker = MoatFactory.create().createCustomTracker(new ReactiveVideoTrackerPlugin(partnerCode));
            // A failed creation is logged, and every later event is then ignored until the next
            // ADSTARTED.
            if (_moatVideoTracker == null)
            {
                SPXLog.e(TAG, "Error creating MOAT ReactiveVideoTracker");
            }
            else {
                // Duration is multiplied by 1000 and truncated to whole milliseconds, e.g. 15.25
                // becomes 15250.
                _moatVideoTracker.trackVideoAd(_moatDict, (int)(ad.duration * 1000), adVideoView);
            }

            _createTracker = false;
        }

        // Events before any ADSTARTED, or after a terminal event, stop here, including
        // ADTIMECHANGE, so the playhead is recorded only while a tracker exists.
        if (_moatVideoTracker == null) {
            return;
        }

        switch(adEvent)
        {
        case ADVOLUMECHANGE:
        {
            MoatAdEvent adEventMoat = new MoatAdEvent(MoatAdEventType.AD_EVT_VOLUME_CHANGE, Integer.valueOf(_playheadMillis));
            _moatVideoTracker.dispatchEvent(adEventMoat);
        }
        break;
        // The ADSTARTED that created the tracker is reported as both a start and a playing event,
        // at playhead 0.
        case ADSTARTED:
        {
            MoatAdEvent adEventStart = new MoatAdEvent(MoatAdEventType.AD_EVT_START, Integer.valueOf(_playheadMillis));
            _moatVideoTracker.dispatchEvent(adEventStart);
            MoatAdEvent adEventPlaying = new MoatAdEvent(MoatAdEventType.AD_EVT_PLAYING, Integer.valueOf(_playheadMillis));
            _moatVideoTracker.dispatchEvent(adEventPlaying);
        }
        break;
        case ADVIDEOFIRSTQUARTILE:
        {
            MoatAdEvent adEventMoat = new MoatAdEvent(MoatAdEventType.AD_EVT_FIRST_QUARTILE, Integer.valueOf(_playheadMillis));
            _moatVideoTracker.dispatchEvent(adEventMoat);
        }
        break;
        case ADVIDEOMIDPOINT:
        {
            MoatAdEvent adEventMoat = new MoatAdEvent(MoatAdEventType.AD_EVT_MID_POINT, Integer.valueOf(_playheadMillis));
            _moatVideoTracker.dispatchEvent(adEventMoat);
        }
        break;
        case ADVIDEOTHIRDQUARTILE:
        {
            MoatAdEvent adEventMoat = new MoatAdEvent(MoatAdEventType.AD_EVT_THIRD_QUARTILE, Integer.valueOf(_playheadMillis));
            _moatVideoTracker.dispatchEvent(adEventMoat);
        }
        break;
        case ADVIDEOCOMPLETE:
        {
            MoatAdEvent adEventMoat = new MoatAdEvent(MoatAdEventType.AD_EVT_COMPLETE, Integer.valueOf(_playheadMillis));
            _moatVideoTracker.dispatchEvent(adEventMoat);
            // Terminal events stop and clear the tracker, so later events are ignored until the
            // next ADSTARTED.
            _moatVideoTracker.stopTracking();
            _moatVideoTracker = null;
        }
        break;
        case ADSTOPPED:
        {
            MoatAdEvent adEventMoat = new MoatAdEvent(MoatAdEventType.AD_EVT_STOPPED, Integer.valueOf(_playheadMillis));
            _moatVideoTracker.dispatchEvent(adEventMoat);
            _moatVideoTracker.stopTracking();
            _moatVideoTracker = null;
        }
        break;
        // Skip and user close both map to the skipped event and also end tracking.
        case ADSKIPPED:
        case ADUSERCLOSE:
        {
            MoatAdEvent adEventMoat = new MoatAdEvent(MoatAdEventType.AD_EVT_SKIPPED, Integer.valueOf(_playheadMillis));
            _moatVideoTracker.dispatchEvent(adEventMoat);
            _moatVideoTracker.stopTracking();
            _moatVideoTracker = null;
        }
        break;
        case ADPAUSED:
        {
            MoatAdEvent adEventMoat = new MoatAdEvent(MoatAdEventType.AD_EVT_PAUSED, Integer.valueOf(_playheadMillis));
            _moatVideoTracker.dispatchEvent(adEventMoat);
        }
        break;
        case ADPLAYING:
        {
            MoatAdEvent adEventMoat = new MoatAdEvent(MoatAdEventType.AD_EVT_PLAYING, Integer.valueOf(_playheadMillis));
            _moatVideoTracker.dispatchEvent(adEventMoat);
        }
        break;
        case ADTIMECHANGE:
        try {
            // The "data" value is taken as seconds, e.g. 7.2 becomes 7200 ms; a missing or
            // non-numeric value leaves the previous playhead unchanged.
            _playheadMillis = (int)(params.getDouble("data") * 1000);
        } catch (org.json.JSONException e) {
            break;
        }
        break;
        default:
            break;
        }
    }
}
