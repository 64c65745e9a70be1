/*
 * Holds a request URL and its parameter map in final fields; the constructor is package-private,
 * so only code in this package creates instances, while callers anywhere read them through the
 * getters and toString.
 */
package com.torvovik.network;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * 云端请求：url（绝对地址，或相对于 baseUrl）与参数（POST 表单或 GET 查询参数）
 */
public class TorvovikRequest {

    private final String url;
    private final Map<String, String> params;

    TorvovikRequest(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    @NonNull
    @Override
    public String toString() {
        return "TorvovikRequest{url='" + url + "', params=" + params + '}';
    }
}
