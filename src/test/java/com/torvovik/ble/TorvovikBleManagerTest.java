/*
 * Runs TorvovikBleManager through init, a scan filtered by name, and a connection, against devices
 * built by BleDeviceStandIn. Time is advanced by idling Robolectric's main looper. setUp turns the
 * phone's Bluetooth on, initialises the singleton and installs a 30 s scan rule that matches two
 * names; tearDown destroys the manager and drains the looper. Scan callbacks fill two lists that
 * each test reads. The connection test asks for battery and data inside onConnectSuccess, lets 3 s
 * pass, then compares the packets, progress, decoded points, beat count and recorded bytes with
 * what the device sent.
 */
package com.torvovik.ble;

import android.bluetooth.BluetoothGatt;

import com.torvovik.ble.callback.BatteryCallback;
import com.torvovik.ble.callback.SimpleTorvovikBleDataCallback;
import com.torvovik.ble.callback.TorvovikBleGattCallback;
import com.torvovik.ble.callback.TorvovikBleScanCallback;
import com.torvovik.blecore.exception.BleException;
import com.torvovik.blecore.scan.BleScanRuleConfig;
import com.torvovik.device.TorvovikDevice;
import com.torvovik.device.callback.OnAddPointListener;
import com.torvovik.standin.BleDeviceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The SDK's BLE path as ArrhythmiaActivity and BleDetectionActivity call it, against the
 * "WeCardio STD" stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TorvovikBleManagerTest {

    /**
     * Address given to the WeCardio STD device in both tests and checked against the scanned
     * address.
     */
    private static final String STD_MAC = "00:11:22:33:44:02";

    /**
     * Filled by onScanning, one entry per reported device; finished receives the list from
     * onScanFinished.
     */
    private final List<TorvovikDevice> scanning = new ArrayList<>();
    private final List<TorvovikDevice> finished = new ArrayList<>();

    @Before
    public void setUp() {
        BleDeviceStandIn.phoneBluetoothOn();
        // init must come before initScanRule so the rule is set on an initialised manager.
        TorvovikBleManager.getInstance().init(RuntimeEnvironment.getApplication());
        // ArrhythmiaActivity's rule
        TorvovikBleManager.getInstance().initScanRule(new BleScanRuleConfig.Builder()
                .setScanTimeOut(30000)
                .setDeviceName(true, "WeCardio STD", "WeCardio LTS")
                .build());
    }

    @After
    public void tearDown() {
        // The looper is drained after destroy so callbacks posted during teardown run before the
        // next test starts.
        TorvovikBleManager.getInstance().destroy();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Starts the scan and idles the looper once, which runs only what is due now without moving
     * the clock, so the 30 s timeout has not fired when this returns.
     */
    private void scan() {
        TorvovikBleManager.getInstance().scan(new TorvovikBleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                assertTrue(success);
            }

            @Override
            public void onScanning(TorvovikDevice torvovikDevice) {
                scanning.add(torvovikDevice);
            }

            @Override
            public void onScanFinished(List<TorvovikDevice> torvovikDevices) {
                finished.addAll(torvovikDevices);
            }
        });
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void scanFindsTheRecorderByNameAndClassifiesIt() {
        // A GLEAD device is also powered on, but the name filter drops it, so only the STD device
        // is reported.
        BleDeviceStandIn.glead("00:11:22:33:44:01").powerOn();
        BleDeviceStandIn.weCardioStd(STD_MAC).powerOn();

        scan();

        assertEquals(1, scanning.size());
        TorvovikDevice device = scanning.get(0);
        assertEquals("WeCardio STD", device.getName());
        assertEquals(STD_MAC, device.getAddress());
        assertTrue(device.isEcgDevice());
        assertEquals(200, device.getSampling());
        assertEquals(840, device.getADUnit());

        // the scan ends at the rule's 30 s timeout with what it found
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(29));
        // After 29 s nothing has finished; one more second reaches the 30 s timeout and delivers
        // the single match.
        assertEquals(0, finished.size());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, finished.size());
        assertEquals(STD_MAC, finished.get(0).getAddress());
    }

    @Test
    public void connectReadsBatteryAndStreamsTheHeartRateSet() {
        BleDeviceStandIn std = BleDeviceStandIn.weCardioStd(STD_MAC).setHeartRate(75).setBattery(64).powerOn();
        scan();
        TorvovikDevice device = scanning.get(0);
        // Stopping the scan here keeps its 30 s timeout from running during the idling below.
        TorvovikBleManager.getInstance().cancelScan();

        // A one-element array lets the anonymous callback write the value; -1 stays if the battery
        // is never reported.
        final int[] battery = {-1};
        final List<byte[]> changed = new ArrayList<>();
        final List<Float> progress = new ArrayList<>();
        final List<Integer> points = new ArrayList<>();
        device.setOnAddPointListener(new OnAddPointListener() {
            @Override
            public void onAddPoint(int value, int channel) {
                // Every decoded point is expected on channel 1.
                assertEquals(1, channel);
                points.add(value);
            }
        });
        // as BleDetectionActivity: battery and data both asked for on connection
        device.connect(new TorvovikBleGattCallback() {
            @Override
            public void onStartConnect() {
            }

            @Override
            public void onConnectFail(TorvovikDevice torvovikDevice, BleException exception) {
                throw new AssertionError(exception.toString());
            }

            @Override
            public void onConnectSuccess(TorvovikDevice connected, BluetoothGatt gatt, int status) {
                connected.getBattery(new BatteryCallback() {
                    @Override
                    public void onSuccess(int percent) {
                        battery[0] = percent;
                    }

                    @Override
                    public void onError(BleException exception) {
                        throw new AssertionError(exception.toString());
                    }
                });
                connected.getData(new SimpleTorvovikBleDataCallback() {
                    @Override
                    public void onDataChanged(byte[] data) {
                        changed.add(data);
                    }

                    @Override
                    public void onDataProgress(float seconds) {
                        progress.add(seconds);
                    }
                });
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, TorvovikDevice torvovikDevice, BluetoothGatt gatt, int status) {
            }
        });
        // Three seconds of looper time covers the connection, the battery read and the streaming.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(device.isConnected());
        assertEquals(64, battery[0]);
        List<byte[]> sent = std.getSentPackets();
        assertTrue(sent.size() >= 55);
        assertEquals(sent.size(), changed.size());
        // Each packet adds 0.05 s of progress and 10 points, i.e. 200 points per second; for
        // example, 60 packets give 3.0 s and 600 points.
        assertEquals(sent.size() * 0.05f, progress.get(progress.size() - 1), 0.01f);
        assertEquals(sent.size() * 10, points.size());

        // 75 bpm over the streamed seconds: R peaks (1 mV, reversed polarity) at 0.22 s + k * 0.8 s
        int beats = 0;
        // Counts a beat on each falling edge below 2048 - 600 = 1448, so a run of consecutive low
        // samples counts once.
        boolean inPeak = false;
        for (int value : points) {
            boolean peak = value < 2048 - 600;
            if (peak && !inPeak) {
                beats++;
            }
            inPeak = peak;
        }
        // Example: 600 points give 3.0 s, and floor((3.0 - 0.22) / 0.8) + 1 = floor(3.475) + 1 = 4
        // beats, at 0.22, 1.02, 1.82 and 2.62 s.
        double seconds = points.size() / 200.0;
        assertEquals((int) Math.floor((seconds - 0.22) / 0.8) + 1, beats);

        // The recorded data must equal every sent packet joined in the order sent, with no bytes
        // dropped or reordered.
        ByteArrayOutputStream streamed = new ByteArrayOutputStream();
        for (byte[] packet : sent) {
            streamed.write(packet, 0, packet.length);
        }
        assertArrayEquals(streamed.toByteArray(), device.getRecordData());

        // Idling after close lets the disconnect be processed before isConnected is checked.
        device.close();
        shadowOf(getMainLooper()).idle();
        assertTrue(!device.isConnected());
    }
}
