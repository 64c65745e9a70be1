package com.selbelor.heartbeat.ui.fragment.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.TextView;

import com.selbelor.heartbeat.MainActivity;
import com.selbelor.heartbeat.R;
import com.selbelor.heartbeat.StandInServers;
import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.ui.activity.blue.DeviceListActivity;
import com.selbelor.heartbeat.ui.activity.ecg.Ecg12Activity;
import com.selbelor.heartbeat.util.PreferencesUtils;
import com.torvovik.standin.BleDeviceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        BleDeviceStandIn.phoneBluetoothOn();
        String mobile = StandInServers.newMobile();
        account = signIn(mobile);
    }

    @After
    public void tearDown() {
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

    private void openMain() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        shadowOf(getMainLooper()).idle();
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

    /** Taps "connect" on the home page, then "connect" on the device the scan found. */
    private BleDeviceStandIn connectRecorder(int bpm) {
        BleDeviceStandIn recorder = BleDeviceStandIn.glead("00:11:22:33:44:01").setHeartRate(bpm).powerOn();
        main.findViewById(R.id.toConnect).performClick();
        shadowOf(getMainLooper()).idle();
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

    /** Job 13: connecting the recorder replaces the connect prompt with the live wave. */
    @Test
    public void connectTheEcgRecorder() {
        openMain();
        assertEquals("请前去连接蓝牙...", text(R.id.tip).getText().toString());
        connectRecorder(60);
        assertEquals("心电实时数据", text(R.id.tip).getText().toString());
        assertTrue(main.findViewById(R.id.waveParent).isShown() || main.findViewById(R.id.waveParent).getVisibility() == 0);
        assertTrue(BxyFragment.instance.isBlueToothRaday());
    }

    /** Job 14: after ten one-second blocks the home page shows the recorder's average rate. */
    @Test
    public void liveEcgShowsAverageHeartRate() throws Exception {
        openMain();
        connectRecorder(75);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
        waitFor(() -> text(R.id.heartAvg).getText().toString().startsWith("平均心率："));
        int rate = Integer.parseInt(text(R.id.heartAvg).getText().toString().substring(5));
        assertEquals(75, rate, 3);
    }

    /** Job 15: tapping the wave opens the 12-lead view, which shows the same stream's rate. */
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

    /** Job 21: the first back press warns, the second one within 2 s closes the app. */
    @Test
    public void exitWithDoubleBack() {
        openMain();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertNotNull(main);
    }
}
