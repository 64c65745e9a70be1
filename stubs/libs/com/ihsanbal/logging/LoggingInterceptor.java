/*
 * Stand-in for com.ihsanbal.logging.LoggingInterceptor (served by no registry here): an OkHttp
 * interceptor that adds the builder's headers to every request and, when loggable, writes each
 * request and response to android.util.Log at the builder's priority, under the request and
 * response tags, in as much detail as its Level says.
 */
package com.ihsanbal.logging;

import android.util.Log;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

/**
 * The library's interceptor frames its output in a drawn box over many log lines; this one writes
 * each request and each response as a single Log.println entry, which logcat cuts off past about 4
 * KB.
 */
public class LoggingInterceptor implements Interceptor {

    private static final long MAX_LOGGED_BODY = 64 * 1024;

    private final Builder builder;

    private LoggingInterceptor(Builder builder) {
        this.builder = builder;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder requestBuilder = chain.request().newBuilder();
        for (Map.Entry<String, String> header : builder.headers.entrySet()) {
            requestBuilder.addHeader(header.getKey(), header.getValue());
        }
        Request request = requestBuilder.build();
        if (!builder.loggable || builder.level == Level.NONE) {
            return chain.proceed(request);
        }

        StringBuilder sent = new StringBuilder(request.method()).append(' ').append(request.url());
        if (builder.level != Level.BASIC) {
            sent.append('\n').append(request.headers());
        }
        if (builder.level == Level.BODY && request.body() != null) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            sent.append('\n').append(buffer.readUtf8(Math.min(buffer.size(), MAX_LOGGED_BODY)));
        }
        Log.println(builder.priority, builder.requestTag, sent.toString());

        long start = System.nanoTime();
        Response response = chain.proceed(request);
        long millis = (System.nanoTime() - start) / 1000000;
        StringBuilder received = new StringBuilder().append(response.code()).append(' ')
                .append(response.request().url()).append(" (").append(millis).append("ms)");
        if (builder.level != Level.BASIC) {
            received.append('\n').append(response.headers());
        }
        if (builder.level == Level.BODY && response.body() != null) {
            received.append('\n').append(response.peekBody(MAX_LOGGED_BODY).string());
        }
        Log.println(builder.priority, builder.responseTag, received.toString());
        return response;
    }

    public static class Builder {

        private final Map<String, String> headers = new LinkedHashMap<>();
        private boolean loggable = true;
        private Level level = Level.BASIC;
        private int priority = Log.INFO;
        private String requestTag = "Request";
        private String responseTag = "Response";

        public Builder loggable(boolean loggable) {
            this.loggable = loggable;
            return this;
        }

        public Builder setLevel(Level level) {
            this.level = level;
            return this;
        }

        /** Priority of the log lines, one of android.util.Log's (4 is INFO). */
        public Builder log(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder request(String tag) {
            this.requestTag = tag;
            return this;
        }

        public Builder response(String tag) {
            this.responseTag = tag;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public LoggingInterceptor build() {
            return new LoggingInterceptor(this);
        }
    }
}
