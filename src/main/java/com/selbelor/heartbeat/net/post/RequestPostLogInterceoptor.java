/*
 * Adds the saved token to outgoing requests and reads each response body fully into memory, then
 * hands on a rebuilt response with the same content. In debug builds, a POST with a form body is
 * also flattened into decoded name=value text.
 */
package com.selbelor.heartbeat.net.post;

import android.text.TextUtils;

import com.selbelor.heartbeat.App;
import com.selbelor.heartbeat.util.PreferencesUtils;

import java.io.IOException;
import java.net.URLDecoder;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

//请求拦截器   在真正发起请求前的拦截
public class RequestPostLogInterceoptor implements Interceptor {
    private String TAG = "ftd";

    @Override
    public Response intercept(Chain chain) throws IOException {

        //设置时间
        System.currentTimeMillis();
        // An empty or missing token leaves the request as it is; otherwise the token header goes
        // onto a copy built from the original.
        String token = PreferencesUtils.getString(App.getInstance().getApplicationContext(), "token");

        Request request;
        if (TextUtils.isEmpty(token)) {
            request = chain.request();
        } else {

            //添加 Token
            Request.Builder requestBuilder = chain.request().newBuilder()
                    .addHeader("token", token);

            request = requestBuilder.build();
        }
        request.body();

        Response response = null;
        ResponseBody responseBody = null;
        Response response2 = null;
        try {
            response = chain.proceed(request);
            //获得返回的body
            responseBody = response.body();
            //获取contentType
            MediaType mediaType = responseBody.contentType();
            //获取返回数据可以是json或者是string
            String responseStr = responseBody.string();

            if (App.isDebug) {
                //设置结束时间
                System.currentTimeMillis();
                if ("POST".equals(request.method())) {
                    StringBuilder sb = new StringBuilder();
                    if (request.body() instanceof FormBody) {
                        FormBody body = (FormBody) request.body();
                        for (int i = 0; i < body.size(); ++i) {
                            // Names and values are still URL-encoded at this point. The trailing
                            // comma is trimmed and the text decoded afterwards, so "a=x%20y,b=2,"
                            // becomes "a=x y,b=2".
                            sb.append(body.encodedName(i) + "=" + body.encodedValue(i) + ",");
                        }
                        // 去掉末尾的逗号
                        if (sb.length() > 0) {
                            sb.delete(sb.length() - 1, sb.length());
                        }
                        sb = new StringBuilder(URLDecoder.decode(sb.toString(), "utf-8"));
                    }
                }
            }


            // 响应体只能读取一次，用已读出的内容重建
            response2 = response.newBuilder()
                    .body(ResponseBody.create(mediaType, responseStr))
                    .build();

            return response2;
        } catch (Exception e) {
            e.printStackTrace();
            // intercept declares only IOException, so any other exception is wrapped in one before
            // it leaves.
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            throw new IOException(e);
        }
    }

}
