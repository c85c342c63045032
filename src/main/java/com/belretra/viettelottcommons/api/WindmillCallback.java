package com.belretra.viettelottcommons.api;

import com.belretra.viettelottcommons.resource.ApiError;

import retrofit2.Call;

/**
 * A request ends in onFailure, onSuccess or onError, and onSuccess gets the result as T (an
 * untyped Object when the callback is used raw).
 */
public interface WindmillCallback<T> {
    void onFailure(Call<T> call, Throwable throwable);
    void onSuccess(T data);
    void onError(ApiError error);
}
