package com.belretra.viettelottcommons.api;

import com.belretra.viettelottcommons.resource.ApiError;

import retrofit2.Call;

/**
 * A request ends in onFailure, onSuccess or onError, and onSuccess gets an untyped result.
 */
public interface WindmillCallback {
    void onFailure(Call call, Throwable throwable);
    void onSuccess(Object data);
    void onError(ApiError error);
}
