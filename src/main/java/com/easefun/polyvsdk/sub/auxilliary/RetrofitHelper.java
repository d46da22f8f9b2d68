/*
 * Builds Retrofit API instances for the two services on top of one shared OkHttpClient. init must
 * run before getPolyvGoApi or getPolyvVlmsApi, because createApi passes the static client straight
 * to Retrofit. Every client request passes through UserAgentInterceptor. CacheInterceptor and
 * RetryIntercepter are defined here but not added to that client.
 */
package com.easefun.polyvsdk.sub.auxilliary;

import android.content.Context;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * API接口
 */
@SuppressWarnings({"unchecked", "SameParameterValue"})
public class RetrofitHelper {
	
	// Created once by initOkHttpClient; later init calls keep the first client.
	private static OkHttpClient mOkHttpClient;

	public static void init(Context context) {
		initOkHttpClient(context);
	}
	
	public static PolyvGoApi getPolyvGoApi() {
		return createApi(PolyvGoApi.class, ApiConstants.POLYV_GO_URL);
	}
	
	public static PolyvVlmsApi getPolyvVlmsApi() {
		return createApi(PolyvVlmsApi.class, ApiConstants.POLYV_VLMS_URL);
	}

	// Builds a new Retrofit instance on every call, so callers that reuse an API should keep the
	// returned object.
	private static <T> T createApi(Class<T> clazz, String baseUrl) {
		final Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(mOkHttpClient)
				.addConverterFactory(GsonConverterFactory.create()).build();
		return retrofit.create(clazz);
	}

	// Double-checked creation: the unsynchronized check skips the lock once the client exists. The
	// inner check stops two racing callers from each building a client.
	private static void initOkHttpClient(Context context) {
		if (mOkHttpClient == null) {
			synchronized (RetrofitHelper.class) {
				if (mOkHttpClient == null) {
					// Connect timeout 30 s; read and write timeouts 20 s each.
					mOkHttpClient = new OkHttpClient.Builder().retryOnConnectionFailure(true)
												 .connectTimeout(30, TimeUnit.SECONDS)
												 .writeTimeout(20, TimeUnit.SECONDS)
												 .readTimeout(20, TimeUnit.SECONDS)
												 .addInterceptor(new UserAgentInterceptor())
												 .build();
				}
			}
		}
	}
	
	private static class UserAgentInterceptor implements Interceptor {
		
		@Override
		public Response intercept(Interceptor.Chain chain) throws IOException {
			// Removing the header before adding it leaves exactly one User-Agent value, the fixed
			// string.
			return chain.proceed(chain.request().newBuilder().removeHeader("User-Agent").addHeader("User-Agent", "my agent").build());
		}
	}
	
	// Switches between network and cache by connectivity and rewrites Cache-Control on the
	// response. This only has an effect on a client configured with an OkHttp Cache.
	private static class CacheInterceptor implements Interceptor {
		private Context context;

		public CacheInterceptor(Context context) {
			this.context = context.getApplicationContext();
		}
	
		@Override
		public Response intercept(Interceptor.Chain chain) throws IOException {
			Request request = chain.request();
			// When NetWorkCheck.isNetworkAvailable returns false, FORCE_CACHE makes OkHttp answer
			// from the cache or fail with a 504 rather than touching the network.
			final boolean networkAvailable = NetWorkCheck.isNetworkAvailable(context);
			if (networkAvailable) {
				request = request.newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build();
			} else {
				request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
			}
	
			final Response originalResponse = chain.proceed(request);
			// Connectivity is checked again after the request, so the header chosen reflects the
			// state at response time.
			if (NetWorkCheck.isNetworkAvailable(context)) {
				// 60 * 60 = 3600 seconds; the one-day value below is 60 * 60 * 24 = 86400 seconds.
				final int maxAge = 60 * 60;// 有网络时, 缓存60分钟
				return originalResponse.newBuilder().removeHeader("Pragma").header("Cache-Control", "public, max-age=" + maxAge).build();
			} else {
				final int maxStale = 60 * 60 * 24; // 无网络时，设置超时为1天
				return originalResponse.newBuilder().removeHeader("Pragma").header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale).build();
			}
	
		}
	}
	
	// Application interceptor that re-sends a request whose response is not a 2xx, up to maxRetry
	// extra times. A maxRetry of 0 or below sends the request once.
	public static class RetryIntercepter implements Interceptor {
		
		public int maxRetry;
		
		public RetryIntercepter(int maxRetry) {
			this.maxRetry = maxRetry;
		}

		@Override
		public Response intercept(Interceptor.Chain chain) throws IOException {
			Request request = chain.request();
			Response response = chain.proceed(request);
			// Counted for each request: with maxRetry 2, a request whose response keeps failing
			// isSuccessful() is sent at most 3 times.
			int retryNum = 0;
			// Only non-2xx responses are retried; an IOException from proceed propagates at once
			// and ends the loop.
			while (!response.isSuccessful() && retryNum < maxRetry) {
				retryNum++;
				// The failed response's connection goes back before the next try.
				response.close();
				response = chain.proceed(request);
			}
			return response;
		}
	}
}
