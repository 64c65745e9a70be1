/*
 * Static request factory that shares app id, base URL and key from init, and user id and token
 * from loginSuccess, across all calls, so both should run before signed requests are built.
 * Unsigned requests pass the caller's map straight through. Signed ones build app_id, uid and
 * timestamp, merge them over the URL query and the caller's params, hash the sorted result with
 * token and key, and append the auth fields plus sign to the URL.
 */
package com.torvovik.network;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 云端请求构造。
 * <p>
 * 签名规则（服务端按同样规则校验）：
 * 签名请求的 url 后附加查询参数 app_id、uid、timestamp（Unix 秒）和 sign。
 * sign = MD5 小写十六进制，内容为：请求的全部参数（url 上的 app_id、uid、timestamp 与调用方的
 * params，不含 sign）按参数名排序，以 name=value 用 '&' 连接（值不做 URL 编码），其后直接拼接
 * 登录得到的 token，再拼接 init 传入的 appKey。
 * 服务端取收到的全部参数（查询串与表单）去掉 sign 后按同样方式计算，并用 uid 对应的 token 比较。
 * 未签名请求（配置、注册、登录）只原样携带调用方的参数；配置请求为 GET baseUrl + "config"，参数 app_id。
 */
public class TorvovikHttp {

    private static final String CONFIG_PATH = "config";

    private static String appId = "";
    private static String baseUrl = "";
    private static String appKey = "";

    private static String uid = "";
    private static String token = "";

    private TorvovikHttp() {
    }

    /**
     * @param appId   应用 id
     * @param baseUrl 服务器地址
     * @param appKey  签名密钥
     */
    public static void init(String appId, String baseUrl, String appKey) {
        // Nulls are stored as empty strings so later concatenation and signing never see null.
        TorvovikHttp.appId = appId == null ? "" : appId;
        TorvovikHttp.baseUrl = baseUrl == null ? "" : baseUrl;
        TorvovikHttp.appKey = appKey == null ? "" : appKey;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * 获取配置（各接口地址）的请求
     */
    public static TorvovikRequest getConfig() {
        Map<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        // Adds a slash only when missing, so a base ending in /api or /api/ both give /api/config.
        String url = baseUrl.endsWith("/") ? baseUrl + CONFIG_PATH : baseUrl + "/" + CONFIG_PATH;
        return new TorvovikRequest(url, params);
    }

    /**
     * 不需要登录的请求（注册、登录）
     */
    public static TorvovikRequest getTorvovikRequest(String url, Map<String, String> params) {
        // A null map becomes a new empty one.
        return new TorvovikRequest(url, params == null ? new HashMap<String, String>() : params);
    }

    /**
     * 登录成功后保存用户 id 与 token，之后的签名请求都会带上
     */
    public static void loginSuccess(long userId, String token) {
        TorvovikHttp.uid = String.valueOf(userId);
        TorvovikHttp.token = token == null ? "" : token;
    }

    public static TorvovikRequest getSignedTorvovikRequest(String url) {
        return getSignedTorvovikRequest(url, new HashMap<String, String>());
    }

    public static TorvovikRequest getSignedTorvovikRequest(String url, Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        Map<String, String> auth = new TreeMap<>();
        auth.put("app_id", appId);
        auth.put("uid", uid);
        // Unix seconds by integer division, e.g. 1700000000500 ms gives 1700000000.
        auth.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));

        Map<String, String> all = new TreeMap<>();
        addQueryParams(url, all);
        all.putAll(params);
        // Auth values go in last, so a caller or query parameter named app_id, uid or timestamp is
        // overridden by the built value in the signed text.
        all.putAll(auth);
        // sign is computed before it is added to auth, so it never covers itself.
        auth.put("sign", sign(all, token + appKey));

        StringBuilder signedUrl = new StringBuilder(url == null ? "" : url);
        // Appends with & when the URL already has a query, otherwise starts one with ?.
        signedUrl.append(signedUrl.indexOf("?") < 0 ? '?' : '&');
        boolean first = true;
        // auth is a TreeMap, so the fields follow in name order: app_id, sign, timestamp, uid.
        for (Map.Entry<String, String> entry : auth.entrySet()) {
            if (!first) {
                signedUrl.append('&');
            }
            first = false;
            // Values are URL-encoded here but signed raw, so the signature matches the decoded
            // form.
            signedUrl.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return new TorvovikRequest(signedUrl.toString(), params);
    }

    /**
     * MD5(name1=value1&name2=value2...&nameN=valueN + key)，参数按名字排序
     */
    static String sign(Map<String, String> params, String key) {
        StringBuilder text = new StringBuilder();
        // The TreeMap copy sorts names in case-sensitive string order and null values sign as
        // empty; {b=2, a=1} with key K hashes the text a=1&b=2K.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        text.append(key);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits, giving 32 characters for the 16-byte
                // MD5 digest.
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void addQueryParams(String url, Map<String, String> target) {
        int start = url == null ? -1 : url.indexOf('?');
        if (start < 0) {
            return;
        }
        // Empty pairs from && are skipped, a name without = gets an empty value, and a repeated
        // name keeps its last value.
        for (String pair : url.substring(start + 1).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            target.put(decode(name), decode(value));
        }
    }

    private static String decode(String value) {
        try {
            // URLDecoder also turns + into a space.
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String value) {
        try {
            // Null encodes as an empty string, and spaces become +.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
