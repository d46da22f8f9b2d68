/*
 * Retrofit callback that turns a raw response body into a typed result for an IListener.
 * onResponse reads the body for status 200 or 206 and hands it to the subclass's generateT. It
 * routes every error, whether a bad status, a read failure or a parse exception, through onFailure
 * to listener.fail. Subclasses usually implement generateT with one of the two Gson helpers,
 * depending on whether the server wraps its reply in a code field.
 */
package com.easefun.polyvsdk.sub.auxilliary;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 解析不同形式 Json
 */
public abstract class DifferentCallback<T> implements Callback<ResponseBody> {
	
	/**
	 * May be null; then successful bodies are never read and failures are silently dropped.
	 */
	public IListener<T> listener;
	
	public DifferentCallback(IListener<T> listener) {
		this.listener = listener;
	}
	
	@Override
	public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
		final int code = response.code();
		// Only 200 and 206 count as success; a 204 or 3xx, for example, goes to fail with the
		// message "response code is 204".
		if (code == 200 || code == 206) {
			if (listener != null) {
				try {
					// The catch also covers exceptions thrown by listener.success itself, so a
					// crash inside success ends up as a call to listener.fail.
					listener.success(generateT(response.body().string()));
				} catch (Exception e) {
					onFailure(call, e);
				}
			}
		} else {
			onFailure(call, new Exception("response code is " + code));
		}
	}
	
	public abstract T generateT(String json) throws JSONException, JsonSyntaxException, IllegalArgumentException;
	
	/**
	 * 解析采用 code 作为状态码的 Json 数据<br/>
	 * <pre>
	 * code 形式:
	 * {
	 *     "code": 200,
	 *     "message": "",
	 *     "data" : ...
	 * }
	 * 
	 * code 不为 200 时，以 message 作为异常信息抛出异常
	 * </pre>
	 */
	public <T> T fromDifferentJson(String json, Class<T> clazz) throws JSONException, JsonSyntaxException, IllegalArgumentException {
		final JSONObject jsonObject = new JSONObject(json);
		// optInt returns 0 when "code" is missing or not numeric, so such replies take the error
		// branch. There optString yields an empty message when "message" is absent.
		if (jsonObject.optInt("code") == 200) {
			try {
				// The whole reply, not only its data field, is mapped onto clazz; the class must
				// mirror the code, message and data layout.
				return new Gson().fromJson(json, clazz);
			} catch (JsonSyntaxException e) {
				throw new JsonSyntaxException(json + " - " + e.getMessage());
			}
		} else {
			throw new IllegalArgumentException(jsonObject.optString("message"));
		}
	}
	
	/**
	 * Unlike fromDifferentJson, no code field is checked: any JSON that Gson can map onto clazz is
	 * accepted.
	 */
	public <T> T forceCommonJson(String json, Class<T> clazz) throws JsonSyntaxException {
		try {
			return new Gson().fromJson(json, clazz);
		} catch (JsonSyntaxException e) {
			throw new JsonSyntaxException(json + " - " + e);
		}
	}
	
	@Override
	public void onFailure(Call<ResponseBody> call, Throwable t) {
		if (listener != null) {
			listener.fail(t);
		}
	}
}
