/*
 * Retrofit endpoint declarations resolved against ApiConstants.POLYV_GO_URL by
 * RetrofitHelper.getPolyvGoApi. Each method takes its parameters as a map, so the keys sent are
 * decided entirely by the caller.
 */
package com.easefun.polyvsdk.sub.auxilliary;

import com.easefun.polyvsdk.sub.danmaku.entity.PolyvDanmakuInfo;

import okhttp3.ResponseBody;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * API接口
 */
public interface PolyvGoApi {
	
	/**
	 * Map entries are sent as form-encoded fields; FieldMap requires FormUrlEncoded on the same
	 * method.
	 */
	@POST("admin/add.php")
	@FormUrlEncoded
	Call<ResponseBody> sendDanmaku(@FieldMap Map<String, Object> optionsMap);
	
	/**
	 * The only method here whose body is converted, by the Gson converter set in createApi, into a
	 * typed list; the others return the raw ResponseBody.
	 */
	@GET("admin/printjson.php")
	Call<List<PolyvDanmakuInfo>> getDanmaku(@QueryMap Map<String, Object> optionsMap);
	
	@GET("snapshot/videoimage.php")
	Call<ResponseBody> screenshot(@QueryMap Map<String, Object> optionsMap);
}
