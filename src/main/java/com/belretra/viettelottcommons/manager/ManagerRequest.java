package com.belretra.viettelottcommons.manager;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.service.ServiceGenerator;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs the managers' own requests: a 2xx answer goes to the handler, an error answer becomes an
 * ApiError built from the server's error body, and a transport failure is passed on as it is.
 */
final class ManagerRequest {

    /** What a manager does with a successful answer before its caller hears of it. */
    interface Handler<T> {
        void onResponse(T body);
    }

    private static final Gson GSON = new Gson();

    private ManagerRequest() {
    }

    static <S> S service(Class<S> type) {
        return ServiceGenerator.getInstance().createSerive(type);
    }

    static <T> void enqueue(Call<T> call, final WindmillCallback callback, final Handler<T> handler) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (response.isSuccessful()) {
                    handler.onResponse(response.body());
                } else if (callback != null) {
                    callback.onError(toApiError(response));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                if (callback != null) {
                    callback.onFailure(call, t);
                }
            }
        });
    }

    /** Passes the answer's body straight to the callback. */
    static <T> void enqueue(Call<T> call, final WindmillCallback callback) {
        enqueue(call, callback, new Handler<T>() {
            @Override
            public void onResponse(T body) {
                if (callback != null) {
                    callback.onSuccess(body);
                }
            }
        });
    }

    static ApiError toApiError(Response<?> response) {
        String code = null;
        String message = response.message();
        try {
            if (response.errorBody() != null) {
                ApiError body = GSON.fromJson(response.errorBody().string(), ApiError.class);
                if (body != null && body.getError() != null) {
                    code = body.getError().getCode();
                    if (body.getError().getMessage() != null) {
                        message = body.getError().getMessage();
                    }
                }
            }
        } catch (Exception e) {
            // not a JSON error body: the HTTP status alone describes the error
        }
        return new ApiError(response.code(), code, message);
    }
}
