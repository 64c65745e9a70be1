/*
 * Retrofit service for the cloud side: each method takes its target through @Url, so one interface
 * serves every endpoint, while form posts send a field map and GETs send a query map.
 */
package com.selbelor.heartbeat.bean.TorvovikBean;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * 云端接口，地址由 TorvovikRequest.getUrl() 给出
 */
public interface Api {
    @GET
    Call<TorvovikResult<Config>> getConfig(@Url String url, @QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Call<TorvovikResult<LoginResult>> login(@Url String url, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST
    Call<TorvovikResult> post(@Url String url, @FieldMap Map<String, String> params);

    @GET
    Call<TorvovikResult> get(@Url String url);

    @GET
    Call<TorvovikResult> get(@Url String url, @QueryMap Map<String, String> params);

    /**
     * getInt sends Integer values, which Retrofit turns into query text with toString.
     */
    @GET
    Call<TorvovikResult> getInt(@Url String url, @QueryMap Map<String, Integer> params);

    /**
     * uploadFile sends the given body as is; the caller builds it, including any multipart layout.
     */
    @POST
    Call<TorvovikResult<UploadResult>> uploadFile(@Url String url, @Body RequestBody body);
}
