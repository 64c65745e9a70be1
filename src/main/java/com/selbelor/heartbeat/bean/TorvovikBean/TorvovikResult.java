/*
 * Wraps each cloud reply: code decides success, and data stays an untyped JsonElement that callers
 * read either as text through getData or as an object through getEntity, which uses one shared
 * Gson.
 */
package com.selbelor.heartbeat.bean.TorvovikBean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * 云端接口统一返回：code 为 0 表示成功，data 为 JSON 对象
 */
public class TorvovikResult<T> {
    private static final Gson GSON = new Gson();

    private int code;
    private String msg;
    private JsonElement data;

    public int getCode() {
        return code;
    }

    public boolean isSuccessful() {
        return code == 0;
    }

    /**
     * data 的 JSON 文本
     */
    public String getData() {
        if (data == null || data.isJsonNull()) {
            return null;
        }
        // A JSON string comes back without quotes, e.g. "abc" gives abc and the number 5 gives
        // "5"; objects and arrays give their JSON text, such as {"a":1}.
        return data.isJsonPrimitive() ? data.getAsString() : data.toString();
    }

    public <E> E getEntity(Class<E> cls) {
        // The target type comes from cls, not from T; Gson returns null when data is null.
        return GSON.fromJson(data, cls);
    }

    @Override
    public String toString() {
        return "TorvovikResult{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
