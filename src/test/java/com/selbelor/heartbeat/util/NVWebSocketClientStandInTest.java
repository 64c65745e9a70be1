/*
 * Checks that live data a patient sends reaches a relative's socket. It registers two accounts
 * through StandInServers, adds the relative as the patient's contact, opens one NVWebSocketClient
 * per account and binds each socket's client id to its account. It then has the patient post a
 * data block and waits for an "info" frame on the relative's socket. Frames land in one queue per
 * socket, filled by connectSocket and drained by next while it pumps the Robolectric main looper.
 * The "token" preference is state shared by every call, so the order of the putString calls
 * matters.
 */
package com.selbelor.heartbeat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alibaba.fastjson.JSON;
import com.selbelor.heartbeat.StandInServers;
import com.selbelor.heartbeat.api.Api;
import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.bean.ECGSocket;
import com.selbelor.heartbeat.net.RetrofitUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * NVWebSocketClient on the push socket stand-in (stubs/server/start.sh must be running), joined as MainPresenter
 * joins it: connect, take the client id of the "open" frame, bind it over socket/bind. A patient's socket/send then
 * reaches the relative the patient listed as a contact.
 */
@RunWith(RobolectricTestRunner.class)
public class NVWebSocketClientStandInTest {
    /**
     * Kept as fields rather than locals so tearDown can disconnect both sockets even when an
     * assertion fails partway through the test.
     */
    private NVWebSocketClient patientSocket;
    private NVWebSocketClient relativeSocket;

    @After
    public void tearDown() {
        if (patientSocket != null) patientSocket.disconnect();
        if (relativeSocket != null) relativeSocket.disconnect();
    }

    /**
     * Polls in 100 ms steps for up to 10 s, idling the main looper on each pass so callbacks
     * posted there can run, and throws AssertionError if no frame of the wanted type arrives.
     */
    private static com.alibaba.fastjson.JSONObject next(BlockingQueue<String> frames, String type) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            String text = frames.poll(100, TimeUnit.MILLISECONDS);
            // A frame of another type is taken off the queue and dropped, not put back, so callers
            // must ask for frames in the order they expect them.
            if (text != null && type.equals(JSON.parseObject(text).getString("type"))) {
                return JSON.parseObject(text);
            }
        }
        throw new AssertionError("no " + type + " frame");
    }

    /** Binds the socket's client id to the user, as MainPresenter does on "open". */
    private static void bind(Api api, BlockingQueue<String> frames, String token) throws Exception {
        String client = next(frames, "open").getJSONObject("data").getString("client");
        // The token is written before the bind call and replaced on every bind, so after two binds
        // the stored token belongs to the second user.
        PreferencesUtils.putString("token", token);
        assertEquals(1, api.socketBindClient(client).blockingFirst().getCode());
    }

    @Test
    public void patientsLiveDataReachesTheRelativesSocket() throws Exception {
        Api api = RetrofitUtil.getInstance().getApi();
        String patientMobile = StandInServers.newMobile();
        String relativeMobile = StandInServers.newMobile();
        BaseResultBean.DataBean patient = StandInServers.newAccount(patientMobile, "123456");
        BaseResultBean.DataBean relative = StandInServers.newAccount(relativeMobile, "123456");
        // The patient's token is stored before addContact, the same store-then-call pattern that
        // bind uses.
        PreferencesUtils.putString("token", patient.getToken());
        assertEquals(1, api.addContact(relativeMobile, "妈妈", "1", patientMobile).blockingFirst().getCode());

        BlockingQueue<String> patientFrames = new LinkedBlockingQueue<>();
        BlockingQueue<String> relativeFrames = new LinkedBlockingQueue<>();
        patientSocket = StandInServers.connectSocket(patientFrames);
        relativeSocket = StandInServers.connectSocket(relativeFrames);
        // The relative is bound last, which leaves the relative's token stored; socketSendData
        // takes the patient's token as an argument instead.
        bind(api, patientFrames, patient.getToken());
        bind(api, relativeFrames, relative.getToken());

        String block = "00112233445566778899aabbccddeeff";
        assertEquals(1, api.socketSendData(patient.getToken(), block, "72").blockingFirst().getCode());

        // The matched frame is serialised again and mapped onto ECGSocket so its uid, data and
        // heart rate can be compared with what the patient sent, the heart rate as the string
        // "72".
        ECGSocket info = JSON.parseObject(next(relativeFrames, "info").toJSONString(), ECGSocket.class);
        assertNotNull(info.getData());
        assertEquals(patient.getId(), info.getData().getUid());
        assertEquals(block, info.getData().getData());
        assertEquals("72", info.getData().getHeart_rate());
    }
}
