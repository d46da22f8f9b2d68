/*
 * Retrofit interface for the app's two GET endpoints, each answering with the BaseResponse
 * envelope around its data.
 */
package com.valrira.childrenarttest.api;

import com.valrira.childrenarttest.baseclass.BaseResponse;
import com.valrira.childrenarttest.bean.CustomContractData;
import com.valrira.childrenarttest.bean.MajiaIndexBean;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The app's own API.
 */
public interface APIService {

    /**
     * Retrofit resolves the relative paths in the annotations below against this base URL.
     */
    String BASE_URL = "http://app-api.childrenart.example/";

    @GET("majia/index")
    Call<BaseResponse<MajiaIndexBean>> getMajiaIndex();

    @GET("majia/contact")
    Call<BaseResponse<CustomContractData>> getContactData();
}
