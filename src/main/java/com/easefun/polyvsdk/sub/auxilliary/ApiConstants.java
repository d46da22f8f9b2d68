/*
 * Holds the two base URLs that RetrofitHelper hands to Retrofit when it builds each API interface.
 */
package com.easefun.polyvsdk.sub.auxilliary;

/**
 * API接口调用时，根据接口指定资源
 */
@SuppressWarnings("SpellCheckingInspection")
public class ApiConstants {
	
	public static final String POLYV_GO_URL = "https://go.video-service.example/";
	public static final String POLYV_VLMS_URL = "https://demo.course-service.example/";
}
