/*
 * Takes one patient through the maker cloud API in sequence: fetch the endpoint map, register, log
 * in, upload a synthetic ECG file, add a record for it and list the records. TorvovikHttp builds
 * each TorvovikRequest as a URL plus parameters. The Api from TorvovikHttpUtil sends them with
 * Retrofit's blocking execute. State carries forward: the config's URLs drive every later call,
 * and the signed requests pass only after loginSuccess has been given the real token.
 */
package com.selbelor.heartbeat.net.Torvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.selbelor.heartbeat.StandInServers;
import com.selbelor.heartbeat.bean.TorvovikBean.Api;
import com.selbelor.heartbeat.bean.TorvovikBean.LoginResult;
import com.selbelor.heartbeat.bean.TorvovikBean.TorvovikResult;
import com.selbelor.heartbeat.bean.TorvovikBean.UploadResult;
import com.torvovik.network.TorvovikHttp;
import com.torvovik.network.TorvovikRequest;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * TorvovikHttpUtil with TorvovikHttp's requests against the maker cloud stand-in (stubs/server/start.sh must be
 * running), in the order EcgPdfActivity makes them: config, register, login, upload, add record; then the record
 * list CycReport reads.
 */
@RunWith(RobolectricTestRunner.class)
public class TorvovikHttpUtilStandInTest {

    /** 60 s of a synthetic ECG at the recorder's 200 samples/s, 840 units per mV, as uint16 little-endian. */
    private static byte[] ecgRecord(int beatsPerMinute) {
        // 60 s at 200 samples/s is 12,000 samples; at two bytes each the record is 24,000 bytes.
        int n = 200 * 60;
        byte[] b = new byte[n * 2];
        for (int i = 0; i < n; i++) {
            double t = i / 200.0;
            // Fraction of the current beat: at 75 bpm a beat lasts 0.8 s, or 160 samples, so
            // sample 40 (t = 0.2 s) has phase 0.25.
            double phase = (t * beatsPerMinute / 60.0) % 1.0;
            // Two Gaussian bumps per beat: a narrow 1.2 mV peak at 30% of the beat and a wider
            // 0.25 mV one at 60%.
            double mv = 1.2 * Math.exp(-Math.pow((phase - 0.3) / 0.012, 2))
                    + 0.25 * Math.exp(-Math.pow((phase - 0.6) / 0.05, 2));
            // Offset 2048 plus 840 units per mV: the 1.2 mV peak becomes 2048 + 1008 = 3056, well
            // inside the uint16 range.
            int v = 2048 + (int) (840 * mv);
            // Low byte first, then the high byte (little-endian); the byte cast keeps only the
            // lowest 8 bits of each.
            b[2 * i] = (byte) v;
            b[2 * i + 1] = (byte) (v >> 8);
        }
        return b;
    }

    @Test
    public void uploadedRecordIsAddedWithItsHeartRateAndListed() throws Exception {
        TorvovikHttp.init("YOUR_APP_ID", "http://cnapp.wecardio.com:808/", "");
        Api api = TorvovikHttpUtil.getApi();
        TorvovikRequest configRequest = TorvovikHttp.getConfig();
        // The config's data is a JSON object whose named entries give the URL for each later step.
        JSONObject urls = new JSONObject(api.getConfig(configRequest.getUrl(), configRequest.getParams())
                .execute().body().getData());

        String phone = StandInServers.newMobile();
        Map<String, String> register = new HashMap<>();
        register.put("account_key", phone);
        register.put("password", "888888");
        register.put("app_id", "YOUR_APP_ID");
        TorvovikRequest r = TorvovikHttp.getTorvovikRequest(urls.getString("patient_register"), register);
        assertTrue(api.post(r.getUrl(), r.getParams()).execute().body().isSuccessful());

        Map<String, String> login = new HashMap<>();
        login.put("login_key", phone);
        // Registration sends the plain password; login sends its MD5 hash.
        login.put("password", MD5Utils.MD5("888888"));
        login.put("app_id", "YOUR_APP_ID");
        r = TorvovikHttp.getTorvovikRequest(urls.getString("patient_login"), login);
        LoginResult loginResult = api.login(r.getUrl(), r.getParams()).execute().body().getEntity(LoginResult.class);

        // signed calls are refused until the login's token signs them
        TorvovikHttp.loginSuccess(loginResult.getUser().getId(), "not-the-token");
        r = TorvovikHttp.getSignedTorvovikRequest(urls.getString("record_get"));
        // Any non-zero code counts as refused; loginSuccess is then called again with the real
        // token, which every later signed call needs.
        assertNotEquals(0, api.get(r.getUrl()).execute().body().getCode());
        TorvovikHttp.loginSuccess(loginResult.getUser().getId(), loginResult.getToken());

        r = TorvovikHttp.getSignedTorvovikRequest(urls.getString("file_upload"));
        // The raw record bytes form the whole request body, sent with the multipart/form-data
        // type.
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), ecgRecord(75));
        TorvovikResult<UploadResult> upload = api.uploadFile(r.getUrl(), body).execute().body();
        String fileNo = upload.getEntity(UploadResult.class).getFile_no();

        Map<String, String> add = new HashMap<>();
        add.put("file_no", fileNo);
        // test_time is in seconds since the epoch, not milliseconds.
        add.put("test_time", String.valueOf(System.currentTimeMillis() / 1000));
        add.put("type", "1");
        add.put("condition", "胸闷");
        r = TorvovikHttp.getSignedTorvovikRequest(urls.getString("record_add"), add);
        JSONObject record = new JSONObject(api.post(r.getUrl(), r.getParams()).execute().body().getData());
        // The reported heart rate must be within 2 bpm of the 75 bpm the record was built with.
        assertEquals(75, record.getInt("HR"), 2);

        Map<String, String> size = new HashMap<>();
        size.put("size", "20");
        r = TorvovikHttp.getSignedTorvovikRequest(urls.getString("record_get"), size);
        JSONArray records = new JSONObject(api.get(r.getUrl(), r.getParams()).execute().body().getData())
                .getJSONArray("records");
        // The account is new, so the list holds exactly the one record just added.
        assertEquals(1, records.length());
        assertEquals(record.getInt("id"), records.getJSONObject(0).getInt("id"));
        assertEquals("胸闷", records.getJSONObject(0).getString("condition"));
    }
}
