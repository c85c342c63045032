/*
 * Receives the result of a request for a fresh playback URI for a PlayBackFragment. On success the
 * fragment's player switches to the new URI; on failure or error the fragment shows the error this
 * callback was built with.
 */
package com.belretra.viettelphone.ui.fragment;

import android.net.Uri;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelphone.playback.fragment.live.LiveControllerFragment;

import retrofit2.Call;

class ReloadUriCallback implements WindmillCallback {
	/**
	 * The error and code given here are what gets shown if the reload fails, not the reload's own
	 * failure.
	 */
	final PlayBackFragment fragment;
	final ApiError error;
	final int code;

	ReloadUriCallback(PlayBackFragment fragment, ApiError error, int code) {
		this.fragment = fragment;
		this.error = error;
		this.code = code;
	}

	@Override
	public void onSuccess(Object result) {
		// The result is parsed as a URI string; setDataSource receives 2 when the controller is a
		// LiveControllerFragment and 1 otherwise.
		this.fragment.uri = Uri.parse((String)result);
		if (this.fragment.mControllerFragment instanceof LiveControllerFragment) {
			this.fragment.mVideoPlayback.setDataSource(this.fragment.uri, 2);
		} else {
			this.fragment.mVideoPlayback.setDataSource(this.fragment.uri, 1);
		}
		// reloadCount is set to -1 once a reload succeeds.
		this.fragment.reloadCount = -1;
		this.fragment.hideProgress();
	}

	@Override
	public void onFailure(Call call, Throwable t) {
		this.fragment.hideProgress();
		this.fragment.showErrorPopup(this.error, this.code);
	}

	@Override
	public void onError(ApiError err) {
		this.fragment.hideProgress();
		this.fragment.showErrorPopup(this.error, this.code);
	}

}
