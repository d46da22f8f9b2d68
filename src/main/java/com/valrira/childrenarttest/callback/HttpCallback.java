package com.valrira.childrenarttest.callback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A Retrofit callback that hands a good body to onSuccess and anything else to onError.
 */
public abstract class HttpCallback<T> implements Callback<T> {

    public abstract void onSuccess(Call<T> call, T response);

    public abstract void onError(int code, String message);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful() && response.body() != null) {
            onSuccess(call, response.body());
        } else {
            onError(response.code(), response.message());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onError(-1, String.valueOf(t.getMessage()));
    }
}
