package com.selbelor.heartbeat.ui.fragment.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.TextView;

import com.selbelor.heartbeat.MainActivity;
import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.StandInServers;
import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.ui.activity.blue.DeviceListActivity;
import com.selbelor.heartbeat.ui.activity.ecg.Ecg12Activity;
import com.selbelor.heartbeat.ui.activity.user.MapPointActivity;
import com.selbelor.heartbeat.ui.activity.user.MessageDetailActivity;
import com.selbelor.heartbeat.ui.activity.user.PatientListActivity;
import com.selbelor.heartbeat.util.PreferencesUtils;
import com.torvovik.blecore.BleManager;
import com.torvovik.standin.BleDeviceStandIn;

import android.text.TextUtils;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSON;
import com.selbelor.heartbeat.api.Api;
import com.selbelor.heartbeat.net.RetrofitUtil;
import com.selbelor.heartbeat.util.NVWebSocketClient;
import com.selbelor.heartbeat.util.ProjectUtils;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import android.view.View;

import java.time.Duration;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs of the home page (BxyFragment, page 0 of MainActivity), as a signed-in user reaches them,
 * with the "GLEAD BLE" recorder stand-in and the app backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    private static final String PWD = "123456";

    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    private BaseResultBean.DataBean account;
    private String mobile;
    private final List<NVWebSocketClient> sockets = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        BleDeviceStandIn.phoneBluetoothOn();
        // the BLE core is a process-wide singleton: a main screen another test class left open keeps it bound to
        // that test's Bluetooth adapter, which would never see this test's device
        BleManager.getInstance().destroy();
        mobile = StandInServers.newMobile();
        account = signIn(mobile);
    }

    @After
    public void tearDown() {
        for (NVWebSocketClient socket : sockets) {
            socket.disconnect();
        }
        if (mainController != null) {
            mainController.pause().stop().destroy();
        }
        shadowOf(getMainLooper()).idle();
    }

    private static BaseResultBean.DataBean signIn(String mobile) throws Exception {
        BaseResultBean.DataBean data = StandInServers.newAccount(mobile, PWD);
        PreferencesUtils.putString("token", data.getToken());
        PreferencesUtils.putString("sp_userPhone", mobile);
        PreferencesUtils.putString("sp_userId", data.getId());
        return data;
    }

    /** Opens the main screen and shows the home page, as its hidden radio button would. */
    private void openMain() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        main.findViewById(R.id.rb_bxy_main).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Android's Geocoder as a run sets it: every point lies in the city of place. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        static volatile Address place;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return Collections.singletonList(place);
        }
    }

    private static void placeIn(String city) {
        PlaceGeocoder.place = new Address(Locale.CHINA);
        PlaceGeocoder.place.setLocality(city);
    }

    /** The phone's own fix (network provider) at lat/lng, which the geocoder places in city. */
    private static void fixAt(double lat, double lng, String city) {
        placeIn(city);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    private TextView text(int id) {
        return main.findViewById(id);
    }

    /** Idles the main looper until the condition holds, for up to 10 s of real time. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /** A patient who lists the signed-in user as a contact, with its own push socket bound; returns its token. */
    private String patientListingMe(String remark) throws Exception {
        Api api = RetrofitUtil.getInstance().getApi();
        String patientMobile = StandInServers.newMobile();
        BaseResultBean.DataBean patient = StandInServers.newAccount(patientMobile, PWD);
        PreferencesUtils.putString("token", patient.getToken());
        assertEquals(1, api.addContact(mobile, remark, "1", patientMobile).blockingFirst().getCode());
        final BlockingQueue<String> frames = new LinkedBlockingQueue<>();
        NVWebSocketClient socket = StandInServers.connectSocket(frames);
        sockets.add(socket);
        waitFor(() -> !frames.isEmpty());
        String open = frames.poll();
        String client = JSON.parseObject(open).getJSONObject("data").getString("client");
        assertEquals(1, api.socketBindClient(client).blockingFirst().getCode());
        // its phone has shared its position, in Shenzhen
        assertEquals(1, api.updatePatientLocation("22.54", "114.06").blockingFirst().getCode());
        PreferencesUtils.putString("token", account.getToken());
        return patient.getToken();
    }

    /** One block as the recorder's home page sends it: 128 frames of 8 bytes. */
    private static String block() {
        StringBuilder block = new StringBuilder();
        for (int i = 0; i < 128; i++) {
            block.append(String.format("11%02x223344556677", 0x20 + i));
        }
        return block.toString();
    }

    /** Taps "connect" on the home page, then "connect" on the device the scan found. */
    private BleDeviceStandIn connectRecorder(int bpm) throws Exception {
        main.findViewById(R.id.toConnect).performClick();
        shadowOf(getMainLooper()).idle();
        BleDeviceStandIn recorder = BleDeviceStandIn.glead("00:11:22:33:44:01").setHeartRate(bpm).powerOn();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent toList = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), toList.getComponent().getClassName());

        Activity list = Robolectric.buildActivity(DeviceListActivity.class, toList).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(0);
        assertEquals("GLEAD BLE", ((TextView) row.itemView.findViewById(R.id.deviceName)).getText().toString());
        row.itemView.findViewById(R.id.connect).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(list.isFinishing());
        return recorder;
    }

    /** Connecting the recorder replaces the connect prompt with the live wave. */
    @Test
    public void connectTheEcgRecorder() throws Exception {
        openMain();
        assertEquals("请前去连接蓝牙...", text(R.id.tip).getText().toString());
        connectRecorder(60);
        assertEquals("心电实时数据", text(R.id.tip).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.waveParent).getVisibility());
        assertTrue(BxyFragment.instance.isBlueToothRaday());
    }

    /** After ten one-second blocks the home page shows the recorder's average rate. */
    @Test
    public void liveEcgShowsAverageHeartRate() throws Exception {
        openMain();
        connectRecorder(75);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
        waitFor(() -> text(R.id.heartAvg).getText().toString().startsWith("平均心率："));
        int rate = Integer.parseInt(text(R.id.heartAvg).getText().toString().substring(5));
        assertEquals(75, rate, 3);
    }

    /** Tapping the wave opens the 12-lead view, which shows the same stream's rate. */
    @Test
    public void viewTwelveLeadLiveEcg() throws Exception {
        openMain();
        connectRecorder(90);
        main.findViewById(R.id.waveView).performClick();
        Intent to12 = shadowOf(main).getNextStartedActivity();
        assertEquals(Ecg12Activity.class.getName(), to12.getComponent().getClassName());
        Ecg12Activity ecg12 = Robolectric.buildActivity(Ecg12Activity.class, to12).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
        waitFor(() -> ecg12.heartRate.getText().toString().startsWith("平均心率："));
        assertEquals(90, Integer.parseInt(ecg12.heartRate.getText().toString().substring(5)), 3);
    }

    /**
     * The phone's fix shows its city, is kept for the map icon and uploaded as the user's position; back on
     * the screen after moving, the new fix replaces it.
     */
    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void seeMyCityAndShareLocation() throws Exception {
        Api api = RetrofitUtil.getInstance().getApi();
        fixAt(30.25, 120.17, "杭州市");
        openMain();
        waitFor(() -> "杭州市".equals(text(R.id.locateCity).getText().toString()));
        waitFor(() -> "30.25".equals(api.getPatientLocation("").blockingFirst().getData().getLat()));

        fixAt(22.54, 114.06, "深圳市");
        mainController.pause().resume();
        waitFor(() -> "深圳市".equals(text(R.id.locateCity).getText().toString()));
        waitFor(() -> "22.54".equals(api.getPatientLocation("").blockingFirst().getData().getLat()));
        main.findViewById(R.id.iv_detection_map).performClick();
        Intent toMap = shadowOf(main).getNextStartedActivity();
        assertEquals(MapPointActivity.class.getName(), toMap.getComponent().getClassName());
        assertEquals("深圳市", toMap.getStringExtra("city"));
        assertEquals(22.54, toMap.getDoubleExtra("lat", 0), 1e-9);
    }

    /**
     * In the relatives role the home page follows the patient's city and live data from the push socket,
     * and the 12-lead view draws each block once.
     */
    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void followPatientsLiveEcgRemotely() throws Exception {
        placeIn("深圳市");
        String patientToken = patientListingMe("爸爸");
        PreferencesUtils.putString("sp_isRelatives", "1");
        openMain();
        waitFor(() -> !TextUtils.isEmpty(PreferencesUtils.getString("sp_socket_client"))
                && "深圳市".equals(text(R.id.patientCity).getText().toString()));
        assertEquals("心电实时数据", text(R.id.tip).getText().toString());
        main.findViewById(R.id.waveView).performClick();
        Ecg12Activity ecg12 = Robolectric.buildActivity(Ecg12Activity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        Thread.sleep(500);
        RetrofitUtil.getInstance().getApi().socketSendData(patientToken, block(), "72").blockingFirst();
        waitFor(() -> "平均心率：72".equals(text(R.id.heartAvg).getText().toString()));
        assertEquals(View.VISIBLE, text(R.id.heartAvg).getVisibility());
        assertEquals("平均心率：72", ecg12.heartRate.getText().toString());
        Thread.sleep(500);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // one block of 128 frames puts 128 points on each lead's trace (256 when a block arrives twice)
        assertEquals(128, (int) ReflectionHelpers.getField(ecg12.findViewById(R.id.waveView1), "filled"));
    }

    /** Picking another patient in the list (result code 16) replaces the followed one. */
    @Test
    public void changeTheFollowedPatient() throws Exception {
        patientListingMe("爸爸");
        patientListingMe("妈妈");
        PreferencesUtils.putString("sp_isRelatives", "1");
        openMain();
        waitFor(() -> text(R.id.currPatient).getText().length() > 0
                && !"未关联".equals(text(R.id.currPatient).getText().toString()));
        String before = text(R.id.currPatient).getText().toString();

        main.findViewById(R.id.changePatient).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PatientListActivity.class.getName(), pick.intent.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(PatientListActivity.class, pick.intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.patient_list_recyclerView);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(list.isFinishing());
        Intent picked = shadowOf(list).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        shadowOf(getMainLooper()).idle();
        String after = text(R.id.currPatient).getText().toString();
        assertTrue(after.length() > 0 && !after.equals(before));
        assertEquals(after, ProjectUtils.getLastPatient().getName());
    }

    /** An alert for the user appears in the home marquee; tapping it opens the message. */
    @Test
    public void unreadAlertMarqueeOpensMessage() throws Exception {
        openMain();
        waitFor(() -> !TextUtils.isEmpty(PreferencesUtils.getString("sp_socket_client")));
        Thread.sleep(500);
        // an abnormal rate from the user's own stream makes the server raise an alert and push "wanning"
        RetrofitUtil.getInstance().getApi().socketSendData(account.getToken(), block(), "180").blockingFirst();
        ViewFlipper flipper = main.findViewById(R.id.viewFlipper);
        waitFor(() -> flipper.getChildCount() > 0);
        TextView item = (TextView) flipper.getChildAt(0);
        assertEquals("心率异常提醒", item.getText().toString());

        item.performClick();
        waitFor(() -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && MessageDetailActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertEquals("心率异常提醒", shadowOf(main).getNextStartedActivity().getStringExtra("title"));
    }

    /** On start the server's newer version is offered in the update dialog; not forced, so it can be cancelled. */
    @Test
    public void updatePromptOnStart() throws Exception {
        // an installed app older than the 1.0.1 the server offers
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.0.0";
        openMain();
        waitFor(() -> updateDialog() != null);
        android.app.Dialog dialog = updateDialog();
        assertEquals("更新提示(V1.0.1)", ((TextView) dialog.findViewById(R.id.tip)).getText().toString());
        View cancel = dialog.findViewById(R.id.versionchecklib_version_dialog_cancel);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        assertTrue(!dialog.isShowing());
    }

    private static android.app.Dialog updateDialog() {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.versionchecklib_version_dialog_cancel) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** The first back press warns (the second one ends the process with System.exit, not run here). */
    @Test
    public void exitWithDoubleBack() {
        openMain();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }
}
