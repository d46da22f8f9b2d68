/*
 * Lazily builds one shared APIService on the first request and returns that same instance on every
 * later call.
 */
package com.valrira.childrenarttest.api;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the app's API service once; its callbacks run on the main thread.
 */
public final class RetrofitClient {

    private static APIService service;

    private RetrofitClient() {
    }

    /**
     * Synchronized so that two threads calling at once cannot each build a separate service.
     */
    public static synchronized APIService getService() {
        if (service == null) {
            // Retrofit callbacks are posted through this main-looper handler, so HttpCallback's
            // onSuccess and onError can update views directly.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            service = new Retrofit.Builder()
                    .baseUrl(APIService.BASE_URL)
                    .callbackExecutor(mainHandler::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(APIService.class);
        }
        return service;
    }
}
