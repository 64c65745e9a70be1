/*
 * Builds, once per process, an OkHttp client with 15-second connect, read and write timeouts and a
 * RequestPostLogInterceoptor. Over that client it creates a Retrofit Api proxy rooted at
 * Contants.baseIp. Responses are parsed with Gson, and Api methods may return RxJava2 types.
 * Callers reach the single Api through getInstance().getApi().
 */
package com.selbelor.heartbeat.net.post;

import com.selbelor.heartbeat.Contants;
import com.selbelor.heartbeat.api.Api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 上传心电数据、报告用的请求入口，由 RequestPostLogInterceoptor 添加 token
 */
public class RetrofitUtil2 {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile RetrofitUtil2 instance;
    private final Api api;

    private RetrofitUtil2() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(new RequestPostLogInterceoptor())
                .build();
        // Retrofit's builder throws if baseUrl is malformed, or if it has a path that does not end
        // in a slash.
        api = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(Contants.baseIp)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(Api.class);
    }

    public static RetrofitUtil2 getInstance() {
        if (instance == null) {
            synchronized (RetrofitUtil2.class) {
                if (instance == null) {
                    instance = new RetrofitUtil2();
                }
            }
        }
        return instance;
    }

    public Api getApi() {
        return api;
    }
}
