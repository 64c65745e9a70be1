/*
 * Checks how TorvovikHttp builds requests after init with an app id, base URL and key. Unsigned
 * requests pass the caller's parameters through unchanged. Signed ones keep those parameters in
 * the body and add app_id, uid, timestamp and sign to the URL query. The signed test recomputes
 * the sign itself, which pins down the exact text the MD5 is taken over.
 */
package com.torvovik.network;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TorvovikRequestTest {

    /**
     * The prefix of every URL built here.
     */
    private static final String BASE = "http://cloud.test:808/";

    @Test
    public void unsignedRequestsCarryTheCallersParameters() {
        // The third argument is the signing key, left empty for the unsigned checks.
        TorvovikHttp.init("YOUR_APP_ID", BASE, "");
        assertEquals(BASE, TorvovikHttp.getBaseUrl());

        TorvovikRequest config = TorvovikHttp.getConfig();
        assertEquals(BASE + "config", config.getUrl());
        assertEquals("YOUR_APP_ID", config.getParams().get("app_id"));

        Map<String, String> login = new HashMap<>();
        login.put("login_key", "13800000000");
        login.put("password", "2121d81000784cbd8761223a18abdfeb");
        login.put("app_id", "YOUR_APP_ID");
        TorvovikRequest request = TorvovikHttp.getTorvovikRequest(BASE + "patient/login", login);
        assertEquals(BASE + "patient/login", request.getUrl());
        assertEquals(login, request.getParams());
    }

    @Test
    public void signedRequestsCarrySessionAndASignatureOverAllParameters() {
        TorvovikHttp.init("YOUR_APP_ID", BASE, "k");
        // The uid 42 and token "tok" stored here go into the URL and into the signed text.
        TorvovikHttp.loginSuccess(42, "tok");

        Map<String, String> params = new HashMap<>();
        params.put("file_no", "F1");
        // A value with non-ASCII characters and a space; the expected sign is taken over its UTF-8
        // bytes without URL encoding.
        params.put("condition", "胸闷 心悸");
        TorvovikRequest request = TorvovikHttp.getSignedTorvovikRequest(BASE + "record/add", params);
        assertEquals(params, request.getParams());

        Uri url = Uri.parse(request.getUrl());
        assertEquals("/record/add", url.getPath());
        assertEquals("YOUR_APP_ID", url.getQueryParameter("app_id"));
        assertEquals("42", url.getQueryParameter("uid"));
        long timestamp = Long.parseLong(url.getQueryParameter("timestamp"));
        // The timestamp is in seconds and must be within a minute of now.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - timestamp) < 60);

        // what the server checks: every parameter but sign, sorted, then token and key
        Map<String, String> all = new TreeMap<>(params);
        all.put("app_id", "YOUR_APP_ID");
        all.put("uid", "42");
        all.put("timestamp", String.valueOf(timestamp));
        // The TreeMap orders keys as app_id, condition, file_no, timestamp, uid, giving
        // app_id=...&condition=...&file_no=F1&timestamp=...&uid=42, joined with & and not
        // URL-encoded.
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : all.entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        assertEquals(md5(text + "tok" + "k"), url.getQueryParameter("sign"));

        // a URL without parameters (GET or upload) is signed the same way; a changed value changes the sign
        TorvovikRequest get = TorvovikHttp.getSignedTorvovikRequest(BASE + "patient/consultation?x=1");
        // The existing x=1 stays in the query, and the body parameters are empty.
        Uri getUrl = Uri.parse(get.getUrl());
        assertEquals("1", getUrl.getQueryParameter("x"));
        assertTrue(get.getParams().isEmpty());
        params.put("file_no", "F2");
        assertNotEquals(url.getQueryParameter("sign"),
                Uri.parse(TorvovikHttp.getSignedTorvovikRequest(BASE + "record/add", params).getUrl()).getQueryParameter("sign"));
    }

    /**
     * Lowercase hex of the MD5 over UTF-8, two digits per byte; %02x formats a negative byte as
     * unsigned, so the result is 32 characters. Any exception becomes an AssertionError, so the
     * test fails instead of passing silently.
     */
    private static String md5(String text) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
