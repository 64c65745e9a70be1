/*
 * Passes each request down the chain unchanged and returns the response exactly as received.
 */
package com.selbelor.heartbeat.net.interceoptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

//请求拦截器   在真正发起请求前的拦截
public class RequestLogInterceoptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {

        return chain.proceed(chain.request());

    }
}
