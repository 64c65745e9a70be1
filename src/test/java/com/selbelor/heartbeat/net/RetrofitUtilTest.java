/*
 * Checks RetrofitUtil's request building against an in-process MockWebServer that is started fresh
 * for each test and shut down after it. Each test queues canned replies and calls through an Api
 * bound to the server's /v1/ base URL. It then inspects the recorded request: whether the token
 * header is present and appears once, and how multipart text parts are encoded.
 */
package com.selbelor.heartbeat.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selbelor.heartbeat.api.Api;
import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.util.PreferencesUtils;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * RetrofitUtil against a local MockWebServer, reached through RetrofitUtil.getApi(baseUrl),
 * the form the app itself uses for its other hosts.
 */
@RunWith(RobolectricTestRunner.class)
public class RetrofitUtilTest {
    /**
     * Canned success body; the first test reads back its code 1 and data.name.
     */
    private static final String OK = "{\"code\":1,\"msg\":\"ok\",\"data\":{\"name\":\"张三\",\"val\":\"李四\"}}";

    private MockWebServer server;
    private Api api;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // The trailing slash in /v1/ makes relative endpoint paths resolve beneath it, which gives
        // /v1/user/info below.
        api = RetrofitUtil.getInstance().getApi(server.url("/v1/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void callCarriesSavedTokenHeaderOnlyOnceSaved() throws Exception {
        server.enqueue(new MockResponse().setBody(OK));
        server.enqueue(new MockResponse().setBody(OK));

        api.getUserInfo().blockingFirst();
        // takeRequest waits at most 5 s and returns null on timeout, so a request that was never
        // sent fails at the next line.
        RecordedRequest before = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/v1/user/info", before.getPath());
        // No token has been saved in this test yet, so the header must be absent.
        assertNull(before.getHeader("token"));

        PreferencesUtils.putString("token", "tok-123");
        BaseResultBean bean = api.getUserInfo().blockingFirst();
        RecordedRequest after = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("tok-123", after.getHeader("token"));
        // Counting the values catches a token header added twice, which getHeader alone would not
        // show.
        assertEquals(1, after.getHeaders().values("token").size());
        assertEquals(1, bean.getCode());
        assertEquals("张三", bean.getData().getName());
    }

    @Test
    public void multipartTextPartsAreSentPlain() throws Exception {
        server.enqueue(new MockResponse().setBody(OK));
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "name");
        params.put("val", "李四");

        api.modifyUserInfo(params).blockingFirst();

        String body = server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8();
        // The value must appear raw between the part headers' blank line and the closing CRLF; a
        // quoted form would mean it was encoded as a JSON string.
        assertTrue(body.contains("\r\n\r\n李四\r\n"));
        assertFalse(body.contains("\"李四\""));
    }
}
