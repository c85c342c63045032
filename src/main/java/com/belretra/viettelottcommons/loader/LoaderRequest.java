package com.belretra.viettelottcommons.loader;

import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.AuthManager;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.service.ServiceGenerator;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs the loaders' and managers' requests. Retrofit delivers on the main thread; a 2xx answer goes to the
 * handler (by default straight to onSuccess), an error answer to onError as an ApiError read
 * from the error body with the HTTP status, and a transport failure to onFailure. A cancelled
 * call delivers nothing.
 */
public final class LoaderRequest {

    /** What a loader does with a successful answer; it passes the result on itself. */
    public interface Handler<T> {
        void onResponse(T body);
    }

    private static final Gson GSON = new Gson();

    private LoaderRequest() {
    }

    public static <S> S service(Class<S> type) {
        return ServiceGenerator.getInstance().createSerive(type);
    }

    public static String token() {
        return AuthManager.getAccessToken();
    }

    public static <T> void enqueue(Call<T> call, final WindmillCallback callback, final Handler<T> handler) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (call.isCanceled()) {
                    return;
                }
                if (response.isSuccessful()) {
                    handler.onResponse(response.body());
                } else if (callback != null) {
                    callback.onError(toApiError(response));
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onFailure(Call<T> call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }
                if (callback != null) {
                    callback.onFailure(call, t);
                }
            }
        });
    }

    public static <T> void enqueue(Call<T> call, final WindmillCallback callback) {
        enqueue(call, callback, new Handler<T>() {
            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(T body) {
                if (callback != null) {
                    callback.onSuccess(body);
                }
            }
        });
    }

    /** The error answer as an ApiError: the body's code and message, the HTTP status. */
    public static ApiError toApiError(Response<?> response) {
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
            // not a JSON error body: the HTTP status alone tells the error
        }
        return new ApiError(response.code(), code, message);
    }

    /** Joins ids with commas; null for none. */
    public static String join(Iterable<String> ids) {
        if (ids == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(id);
        }
        return sb.toString();
    }
}
