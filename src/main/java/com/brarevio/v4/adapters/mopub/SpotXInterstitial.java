package com.brarevio.v4.adapters.mopub;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.brarevio.internal.utility.Assert;
import com.brarevio.internal.utility.Util;
import com.brarevio.v4.SpotXAdPlayer;
import com.brarevio.v4.SpotXAdRequest;
import com.brarevio.v4.SpotXInterstitialAdPlayer;
import com.brarevio.v4.datamodel.SpotXAd;
import com.brarevio.v4.datamodel.SpotXAdGroup;
import com.brarevio.v4.exceptions.SPXNoAdsException;

import java.util.Map;

/**
 * SpotXInterstitial
 * <p/>
 * CustomEventInterstitial adapter for rendering fullscreen interstitial ads
 * from SpotX.
 */
public class SpotXInterstitial extends CustomEventInterstitial implements SpotXAdPlayer.Observer {
  //  -------------------------------------------------------------------------
  //
  //  Static Constants
  //
  //  -------------------------------------------------------------------------

  /** Log tag for this class. */
  private static final String TAG = "SpotXInterstitial";

  //  -------------------------------------------------------------------------
  //
  //  Static Initializer
  //
  //  -------------------------------------------------------------------------

  static {
    // Checks at class load that the MoPub SDK is on the classpath, with the given message if it is
    // not.
    Assert.classpath("com.mopub.mobileads.CustomEventInterstitial", "Unable to locate MoPub SDK");
  }

  //  -------------------------------------------------------------------------
  //
  //  Private Member Variables
  //
  //  -------------------------------------------------------------------------

  /** Reference to the MoPub listener that receives callbacks */
  private CustomEventInterstitialListener _customEventInterstitialListener;

  /** Ad request object used to request the interstitial ad. */
  private SpotXAdRequest _request;

  /** The interstitial ad player */
  private SpotXInterstitialAdPlayer _player;

  //  -------------------------------------------------------------------------
  //
  //  Overridden Methods
  //
  //  -------------------------------------------------------------------------

  @Override
  protected void showInterstitial() {

    // Does nothing if loading was never started or the adapter was invalidated.
    if (null != _player) {
      _player.start();
    }
  }

  @Override
  protected void onInvalidate() {
    // Drops the player so a later showInterstitial call cannot start it.
    _player = null;
  }

  @Override
  protected void loadInterstitial(
      Context context,
      CustomEventInterstitialListener customEventInterstitialListener,
      Map<String, Object> serverExtras, Map<String, String> localExtras) {

    _customEventInterstitialListener = customEventInterstitialListener;

    Map<String, String> combinedExtras = Common.mergeSettings(serverExtras, localExtras);

    // Both apikey and channel_id must be non-empty; a missing one reports a configuration error
    // and returns before any player is created, so showInterstitial then does nothing.
    if (!TextUtils.isEmpty(combinedExtras.get("apikey"))) {
      _request = new SpotXAdRequest(combinedExtras.get("apikey"));

      if (!TextUtils.isEmpty(combinedExtras.get("channel_id"))) {
        // set the channel on the request
        _request.channel = combinedExtras.get("channel_id");
        // Runs after the channel is set, so it works on a request that already carries the api key
        // and channel.
        Common.insertParams(_request, combinedExtras);
      } else {
        fail(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        return;
      }
    } else {
      fail(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
      return;
    }

    // The observer is registered before load so that requestForPlayer and onLoadedAds can reach
    // this adapter once loading begins.
    _player = new SpotXInterstitialAdPlayer();
    _player.registerObserver(this);
    // The context is passed through Util.getActivityFromContext before the player is loaded.
    _player.load(Util.getActivityFromContext(context));
  }

  //  -------------------------------------------------------------------------
  //
  //  Helpers
  //
  //  -------------------------------------------------------------------------

  /**
   * Shortcut for failing to load an ad.
   * @param errorCode the error reported to the MoPub listener
   */
  private void fail(MoPubErrorCode errorCode) {
    // Every report to MoPub checks for a listener, because fail can be called before
    // loadInterstitial has stored one.
    if (_customEventInterstitialListener != null) {
      _customEventInterstitialListener.onInterstitialFailed(errorCode);
    }
  }

  //  -------------------------------------------------------------------------
  //
  //  Observer Methods
  //
  //  -------------------------------------------------------------------------

  /**
   * Returns the request for the player.
   *
   * @param player The player instance
   *
   * @return the ad request
   */
  @Override
  public SpotXAdRequest requestForPlayer(@NonNull SpotXAdPlayer player) {
    // The request is handed over once and then cleared, so a second call returns null rather than
    // the same request again.
    SpotXAdRequest request = _request;
    _request = null;
    return request;
  }

  /**
   * Called after the ad player has loaded ads (or failed to load ads)
   *
   * @param player The player instance
   * @param group The SpotXAdGroup for the ads
   * @param error An exception (if there was one)
   */
  @Override
  public void onLoadedAds(SpotXAdPlayer player, SpotXAdGroup group, Exception error) {

    // A no-ads exception maps to NETWORK_NO_FILL and any other exception to UNSPECIFIED; only a
    // null error counts as a successful load.
    if (error != null) {
      if (error instanceof SPXNoAdsException) {
        fail(MoPubErrorCode.NETWORK_NO_FILL);
      } else {
        fail(MoPubErrorCode.UNSPECIFIED);
      }
    } else {
      if (_customEventInterstitialListener != null) {
        _customEventInterstitialListener.onInterstitialLoaded();
      }
    }
  }

  /**
   * Called when an ad group begins playing
   *
   * @param group The ad group that started playing
   */
  @Override
  public void onGroupStart(SpotXAdGroup group) {
    // MoPub is told the interstitial is shown when the group starts, not at each individual ad's
    // start.
    if (_customEventInterstitialListener != null) {
      _customEventInterstitialListener.onInterstitialShown();
    }
  }

  @Override
  public void onStart(SpotXAd ad) {
    // Called for each ad in the group when it starts
  }

  @Override
  public void onUserClose(SpotXAd ad) {
    // called when the user closes the overlay
  }

  /**
   * Called when the player begins playing the video
   *
   * @param ad the ad that started playing
   */
  @Override
  public void onPlay(SpotXAd ad) {
    // do nothing
  }

  /**
   * Called when the player has paused the video
   *
   * @param ad the ad being paused
   */
  @Override
  public void onPause(SpotXAd ad) {
    // do nothing
  }

  /**
   * Called when the player has completed a video within the ad group
   *
   * @param ad the completed ad
   */
  @Override
  public void onComplete(SpotXAd ad) {
    // do nothing
  }

  /**
   * Called when an error occurs with a video within the ad group
   *
   * @param ad the ad that errored out
   * @param e Exception for the error
   */
  @Override
  public void onError(SpotXAd ad, Exception e) {
    // Playback errors go through the same failure callback used for load failures, reported as
    // VIDEO_PLAYBACK_ERROR.
    fail(MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
  }

  /**
   * Called when a video is clicked
   *
   * @param ad the ad that was clicked
   */
  @Override
  public void onClick(SpotXAd ad) {
    if (_customEventInterstitialListener != null) {
      _customEventInterstitialListener.onInterstitialClicked();
    }
  }

  /**
   * Called when a video is skipped
   *
   * @param ad the ad that was skipped
   */
  @Override
  public void onSkip(SpotXAd ad) {
    // do nothing
  }

  /**
   * Called on time update for the video
   *
   * @param ad the current ad playing
   * @param time current time
   */
  @Override
  public void onTimeUpdate(SpotXAd ad, double time) {
    // do nothing
  }

  /**
   * Called when the ad group finishes playing
   *
   * @param group The ad group that completed
   */
  @Override
  public void onGroupComplete(SpotXAdGroup group) {
    // the finished group is reported to MoPub as a dismissed interstitial
    if (_customEventInterstitialListener != null) {
      // Dismissal is reported when the whole group finishes; onUserClose reports nothing to MoPub.
      _customEventInterstitialListener.onInterstitialDismissed();
    }

  }
}
