/*
 * Lazily builds one shared Retrofit Api on top of one OkHttpClient and hands it out through
 * getApi. Only the first call pays the setup cost; later calls return the cached instance without
 * taking the lock.
 */
package com.selbelor.heartbeat.net.Torvovik;

import com.ihsanbal.logging.Level;
import com.ihsanbal.logging.LoggingInterceptor;
import com.selbelor.heartbeat.bean.TorvovikBean.Api;
import com.selbelor.heartbeat.bean.TorvovikBean.Config;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TorvovikHttpUtil {
    private static OkHttpClient okHttpClient;
    private static volatile Api api;
    public static Config config;

    public static Api getApi() {
        // Double-checked locking: the volatile field lets the unlocked check see only a fully
        // built Api. The second check inside the lock stops two threads that both saw null from
        // building it twice.
        if (api == null) {
            synchronized (TorvovikHttpUtil.class) {
                if (api == null) {
                    // Must run before the builder below, which reads okHttpClient; it is only
                    // called from inside the lock.
                    setUpOkHttpClient();
                    api = new Retrofit
                            .Builder()
                            .client(okHttpClient)
                            .baseUrl("http://cnapp.wecardio.com:808/")
                            .addConverterFactory(GsonConverterFactory.create())
                            .build()
                            .create(Api.class);
                }
            }
        }
        return api;
    }

    private static void setUpOkHttpClient() {
        if (okHttpClient == null) {
            // Read and write time out after 10 seconds, while the connect timeout keeps OkHttp's
            // default. loggable(false) stops the logging interceptor from printing.
            okHttpClient = new OkHttpClient.Builder()
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .addInterceptor(new LoggingInterceptor.Builder()
                            .loggable(false)
                            .setLevel(Level.BASIC)
                            .log(4)
                            .request("Request")
                            .response("Response")
                            .addHeader("versionName", "1.0.1")
                            .addHeader("versionCode", String.valueOf(1))
                            .addHeader("applicationId", "com.selbelor.heartbeat")
                            .build())
                    .build();
        }

    }
}
