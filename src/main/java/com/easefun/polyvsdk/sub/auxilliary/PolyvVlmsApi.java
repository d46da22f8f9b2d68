/*
 * Retrofit endpoint declarations resolved against ApiConstants.POLYV_VLMS_URL by
 * RetrofitHelper.getPolyvVlmsApi. Every method returns a raw ResponseBody for the caller to parse.
 */
package com.easefun.polyvsdk.sub.auxilliary;

import okhttp3.ResponseBody;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * API接口
 */
public interface PolyvVlmsApi {
	
	@POST("api/question")
	Call<ResponseBody> addNewQuestion(@Body Map<String, Object> map);

	@POST("api/answer")
	Call<ResponseBody> addNewAnswer(@Body Map<String, Object> map);

	@POST("api/login")
	Call<ResponseBody> login(@Body Map<String, Object> buildMap);
	
	/**
	 * The two oauth2 calls send their parameters in the query string, not in a JSON body.
	 */
	@GET("oauth2/authorize")
	Call<ResponseBody> getAccessToken(@QueryMap Map<String, Object> map);

	@GET("oauth2/refresh_token")
	Call<ResponseBody> refreshAccessToken(@QueryMap Map<String, Object> buildMap);
	
	@GET("api/courses")
	Call<ResponseBody> getCourses(@QueryMap Map<String, Object> map);
	
	@GET("api/curriculum")
	Call<ResponseBody> getCurriculum(@QueryMap Map<String, Object> map);

	@GET("api/answer")
	Call<ResponseBody> getAnswer(@QueryMap Map<String, Object> buildMap);

	@GET("api/question")
	Call<ResponseBody> getQuestion(@QueryMap Map<String, Object> buildMap);

	/**
	 * courseId is substituted into the path segment, and the map supplies the remaining query
	 * parameters.
	 */
	@GET("api/course/{courseId}")
	Call<ResponseBody> getCourseDetail(@Path("courseId") String courseId, @QueryMap Map<String, Object> map);
	
	@POST("api/myorder")
	Call<ResponseBody> addOrder(@Body Map<String, Object> map);
}
