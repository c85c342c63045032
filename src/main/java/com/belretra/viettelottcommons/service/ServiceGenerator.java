package com.belretra.viettelottcommons.service;

import android.os.Handler;
import android.os.Looper;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.manager.TimeManager;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services (Gson answers) on the backend address of WindmillConfiguration.
 * The channel-id instance uses the separate channel-id service's address when one is set. An
 * instance is rebuilt when its address setting changes. Every answer's Date header sets the
 * server clock of TimeManager. Enqueued calls report on the main thread: Retrofit picks that by
 * itself only on a Dalvik VM, so the executor is given here.
 */
public class ServiceGenerator {

    private static ServiceGenerator instance;
    private static ServiceGenerator channelIdsInstance;

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Response response = chain.proceed(chain.request());
                    Date date = response.headers().getDate("Date");
                    if (date != null) {
                        TimeManager.getInstance().setServerTime(date.getTime());
                    }
                    return response;
                }
            })
            .build();

    private static final Executor MAIN_THREAD = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    private final boolean channelIds;
    private Retrofit retrofit;
    private String builtFor;

    private ServiceGenerator(boolean channelIds) {
        this.channelIds = channelIds;
    }

    public static synchronized ServiceGenerator getInstance() {
        if (instance == null) {
            instance = new ServiceGenerator(false);
        }
        return instance;
    }

    public static synchronized ServiceGenerator getChannelIdsInstance() {
        if (channelIdsInstance == null) {
            channelIdsInstance = new ServiceGenerator(true);
        }
        return channelIdsInstance;
    }

    /** A service on the backend. */
    public <T> T createSerive(Class<T> service) {
        return retrofit().create(service);
    }

    /** A service on the channel-id service. */
    public <T> T createGetChannelIds(Class<T> service) {
        return retrofit().create(service);
    }

    private synchronized Retrofit retrofit() {
        String url = WindmillConfiguration.getBaseUrl();
        if (channelIds && WindmillConfiguration.channelIdsUrl != null && !WindmillConfiguration.channelIdsUrl.isEmpty()) {
            url = WindmillConfiguration.channelIdsUrl;
            if (!url.endsWith("/")) {
                url = url + "/";
            }
        }
        if (url == null) {
            throw new IllegalStateException("WindmillConfiguration.serverUrl is not set");
        }
        if (retrofit == null || !url.equals(builtFor)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(CLIENT)
                    .callbackExecutor(MAIN_THREAD)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            builtFor = url;
        }
        return retrofit;
    }
}
