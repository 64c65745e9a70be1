package com.selbelor.heartbeat;

import com.selbelor.heartbeat.api.Api;
import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.net.RetrofitUtil;
import com.selbelor.heartbeat.util.NVWebSocketClient;
import com.selbelor.heartbeat.util.PreferencesUtils;
import com.neovisionaries.ws.client.WebSocket;

import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.function.BooleanSupplier;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertTrue;

/**
 * For tests against the stand-in servers that stubs/server/start.sh runs: a fresh phone number each run
 * (the servers keep their accounts while they run), and the "SMS" code the backend stand-in wrote to its console log.
 */
public class StandInServers {
    public static final String CONSOLE_LOG = "/tmp/heartbeat-standins/app.log";
    private static final Random RANDOM = new Random();

    public static String newMobile() {
        return "139" + String.format("%08d", RANDOM.nextInt(100_000_000));
    }

    public static String smsCode(String mobile, String type) throws Exception {
        Pattern p = Pattern.compile("SMS to " + mobile + " \\(" + type + "\\): \\D*(\\d{6})");
        String code = null;
        List<String> lines = Files.readAllLines(Paths.get(CONSOLE_LOG), StandardCharsets.UTF_8);
        for (String line : lines) {
            Matcher m = p.matcher(line);
            if (m.find()) {
                code = m.group(1);
            }
        }
        if (code == null) {
            throw new AssertionError("no SMS code for " + mobile + " in " + CONSOLE_LOG);
        }
        return code;
    }

    /** A new account made through RetrofitUtil's getCode/register/login; returns the login's data (id, token). */
    public static BaseResultBean.DataBean newAccount(String mobile, String pwd) throws Exception {
        Api api = RetrofitUtil.getInstance().getApi();
        api.getCode(mobile, "reg").blockingFirst();
        api.register(mobile, smsCode(mobile, "reg"), pwd).blockingFirst();
        return api.login(mobile, pwd).blockingFirst().getData();
    }

    /**
     * A signed-in patient named 张三 who took ARB类 when completing the profile, with the prefs LoginPresenter writes;
     * returns the login's data.
     */
    public static BaseResultBean.DataBean newPatient(String mobile) throws Exception {
        BaseResultBean.DataBean login = newAccount(mobile, "123456");
        PreferencesUtils.putString("token", login.getToken());
        RetrofitUtil.getInstance().getApi().completeUserInfo("张三", "1", "1960-05-01", "1").blockingFirst();
        PreferencesUtils.putString("sp_userPhone", mobile);
        PreferencesUtils.putString("sp_username", "张三");
        PreferencesUtils.putString("sp_userId", login.getId());
        PreferencesUtils.putString("sp_is_relation", "patient");
        return login;
    }

    /** Idles the main looper until done holds (the app's replies arrive through it), 10 s at most. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** A push-socket client, as MainPresenter opens it, whose text frames go into frames. */
    public static NVWebSocketClient connectSocket(final BlockingQueue<String> frames) {
        NVWebSocketClient client = new NVWebSocketClient("https://api.server.example:2348");
        client.connect();
        client.setWebSocketListener(new NVWebSocketClient.WebSocketListener() {
            @Override
            public void onConnected(WebSocket websocket, Map<String, List<String>> headers) {
            }

            @Override
            public void onDisConnect(WebSocket websocket) {
            }

            @Override
            public void onTextMessage(WebSocket websocket, String text) {
                frames.add(text);
            }
        });
        return client;
    }
}
