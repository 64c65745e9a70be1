/*
 * Builds one shared OkHttpClient and, for each base URL asked for, one Retrofit Api bound to it,
 * which is kept in a map and reused. Every request passes the token interceptor first and then the
 * logging interceptor, and all access goes through getInstance.
 */
package com.selbelor.heartbeat.net;

import android.text.TextUtils;

import com.selbelor.heartbeat.Contants;
import com.selbelor.heartbeat.api.Api;
import com.selbelor.heartbeat.net.interceoptor.RequestLogInterceoptor;
import com.selbelor.heartbeat.util.PreferencesUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 应用服务器的请求入口，默认地址 Contants.baseIp；每个请求都带上登录保存的 token
 */
public class RetrofitUtil {
    /**
     * volatile lets other threads see a fully built instance once the reference is set, which
     * double-checked locking relies on.
     */
    private static volatile RetrofitUtil instance;
    private final OkHttpClient okHttpClient;
    private final Map<String, Api> apis = new HashMap<>();

    private RetrofitUtil() {
        // Interceptors run in the order added, so the logging interceptor receives the request
        // already carrying the token header.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(new TokenInterceptor())
                .addInterceptor(new RequestLogInterceoptor())
                .build();
    }

    public static RetrofitUtil getInstance() {
        if (instance == null) {
            synchronized (RetrofitUtil.class) {
                if (instance == null) {
                    instance = new RetrofitUtil();
                }
            }
        }
        return instance;
    }

    public Api getApi() {
        return getApi(Contants.baseIp);
    }

    /**
     * Synchronized so two threads asking for the same base URL do not both build an Api; the lock
     * also guards the unsynchronized HashMap.
     */
    public synchronized Api getApi(String baseUrl) {
        Api api = apis.get(baseUrl);
        if (api == null) {
            // Scalars is registered before Gson so String and primitive responses come back as raw
            // text; Gson accepts any type, so placed first it would take them all. A base URL
            // whose path does not end in '/' makes Retrofit throw here, and then nothing is
            // cached.
            api = new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl(baseUrl)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(Api.class);
            apis.put(baseUrl, api);
        }
        return api;
    }

    /**
     * 上传图片的表单项
     */
    public static MultipartBody.Part prepareFilePart(String partName, String filePath) {
        File file = new File(filePath);
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
        return MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
    }

    /**
     * 添加 token 请求头（请求已自带 token 时不重复添加）
     */
    private static class TokenInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // The token is read on every request, so a token saved after login applies to later
            // calls without rebuilding the client; a null or empty token adds no header.
            String token = PreferencesUtils.getString(Contants.Token);
            if (!TextUtils.isEmpty(token) && request.header(Contants.Token) == null) {
                request = request.newBuilder().addHeader(Contants.Token, token).build();
            }
            return chain.proceed(request);
        }
    }
}
