/*
 * Runs BleManager through a scan, a Parcel round trip, connect, notify, stopNotify, a split write
 * and connect retries, against GLEAD BLE devices from BleDeviceStandIn. Time is advanced by idling
 * Robolectric's main looper. setUp sets one reconnect after 5 s, 20-byte write chunks, a 10 s
 * connect timeout, a 5 s operation timeout and a scan rule for "GLEAD BLE". recordingGattCallback
 * appends each connection event to the shared events list, so tests check the order by comparing
 * its string form. tearDown destroys the singleton and drains the looper so the next test starts
 * fresh.
 */
package com.torvovik.blecore;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.os.Bundle;
import android.os.Parcel;

import com.torvovik.blecore.callback.BleGattCallback;
import com.torvovik.blecore.callback.BleNotifyCallback;
import com.torvovik.blecore.callback.BleScanCallback;
import com.torvovik.blecore.callback.BleWriteCallback;
import com.torvovik.blecore.data.BleDevice;
import com.torvovik.blecore.exception.BleException;
import com.torvovik.blecore.scan.BleScanRuleConfig;
import com.torvovik.standin.BleDeviceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * BleManager as the app's MainActivity, BxyFragment and DeviceListActivity call it, against the
 * "GLEAD BLE" stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BleManagerTest {

    /**
     * Address of the GLEAD device powered on in the first two tests.
     */
    private static final String MAC = "00:11:22:33:44:01";
    /**
     * Service and characteristic used for both notify and write.
     */
    private static final String SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
    private static final String CHAR = "0000fff1-0000-1000-8000-00805f9b34fb";

    /**
     * Shared by the scan callback and every recordingGattCallback; tests clear it when they need a
     * fresh sequence.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        BleDeviceStandIn.phoneBluetoothOn();
        // BxyFragment.initBLE
        BleManager.getInstance().init(RuntimeEnvironment.getApplication());
        BleManager.getInstance().enableLog(true)
                .setReConnectCount(1, 5000)
                .setSplitWriteNum(20)
                .setConnectOverTime(10000)
                .setOperateTimeout(5000);
        BleManager.getInstance().initScanRule(new BleScanRuleConfig.Builder()
                .setDeviceName(true, "GLEAD BLE")
                .setAutoConnect(true)
                .setScanTimeOut(10000)
                .build());
    }

    @After
    public void tearDown() {
        BleManager.getInstance().destroy();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * idleFor moves the looper clock forward by the given time and runs every task that falls due,
     * so idle(0) runs only the tasks due now.
     */
    private void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private BleGattCallback recordingGattCallback() {
        return new BleGattCallback() {
            @Override
            public void onStartConnect() {
                events.add("start");
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                events.add("fail " + exception);
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                events.add("connected");
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                events.add("disconnected active=" + isActiveDisConnected);
            }
        };
    }

    /**
     * Cancels the scan on its first result, so onScanFinished reports a list of one, which the
     * caller sees as "finished 1"; asserts exactly one device was found.
     */
    private BleDevice scanForGlead() {
        final List<BleDevice> found = new ArrayList<>();
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                found.add(bleDevice);
                BleManager.getInstance().cancelScan();
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                events.add("finished " + scanResultList.size());
            }
        });
        idle(0);
        assertEquals(1, found.size());
        return found.get(0);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void gleadRecorderStreamsFramesThroughTheAppsCalls() {
        BleDeviceStandIn glead = BleDeviceStandIn.glead(MAC).setHeartRate(60).powerOn();
        BleDevice scanned = scanForGlead();
        assertEquals("GLEAD BLE", scanned.getDevice().getName());
        assertEquals("[finished 1]", events.toString());

        // MainActivity hands the device to DeviceListActivity in an ArrayList extra, which a
        // Parcel carries as a list of Parcelables; the advertised name survives it
        ArrayList<BleDevice> temp = new ArrayList<>();
        temp.add(scanned);
        Bundle extras = new Bundle();
        // The ArrayList is stored as a Serializable, then the Bundle is written to a Parcel and
        // read back.
        extras.putSerializable("data", temp);
        Parcel parcel = Parcel.obtain();
        extras.writeToParcel(parcel, 0);
        // Rewinding to position 0 is needed; without it readBundle would start reading after the
        // written data.
        parcel.setDataPosition(0);
        // BleDevice's class loader is passed so the list elements can be rebuilt when the Bundle
        // is read.
        Bundle received = parcel.readBundle(BleDevice.class.getClassLoader());
        parcel.recycle();
        BleDevice carried = ((ArrayList<BleDevice>) received.getSerializable("data")).get(0);
        assertEquals("GLEAD BLE", carried.getName());
        assertEquals(MAC, carried.getMac());

        // The scanned object, not the copy from the Parcel, is what gets connected.
        BleDevice bleDevice = scanned;
        events.clear();
        BleManager.getInstance().connect(bleDevice, recordingGattCallback());
        // 200 ms of looper time is enough for the connect to report both start and connected.
        idle(200);
        assertEquals("[start, connected]", events.toString());
        assertTrue(BleManager.getInstance().isConnected(scanned));

        final StringBuilder hex = new StringBuilder();
        final int[] frames = {0};
        BleManager.getInstance().notify(bleDevice, SERVICE, CHAR, new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
                events.add("notifying");
            }

            @Override
            public void onNotifyFailure(BleException exception) {
                events.add("notify failed " + exception);
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                frames[0]++;
                for (byte b : data) {
                    hex.append(String.format("%02X", b));
                }
            }
        });
        idle(1000);
        assertEquals("[start, connected, notifying]", events.toString());
        // At least 120 notifications must arrive in one second, each matching one packet the
        // device sent.
        assertTrue(frames[0] >= 120);
        assertEquals(glead.getSentPackets().size(), frames[0]);
        // one 9-byte frame per notification, and "00" in the hex text marks only frame starts
        assertEquals(frames[0] * 18, hex.length());
        // Every "00" must sit at a multiple of 18 hex characters, and their count must equal the
        // frame count. So each frame starts with a zero byte and no other "00" appears, not even
        // across a byte boundary such as "A0" followed by "0B".
        int tags = 0;
        for (int i = hex.indexOf("00"); i >= 0; i = hex.indexOf("00", i + 1)) {
            assertEquals(0, i % 18);
            tags++;
        }
        assertEquals(frames[0], tags);

        assertTrue(BleManager.getInstance().stopNotify(bleDevice, SERVICE, CHAR));
        idle(0);
        // The frame count is taken after stopNotify has been processed, and 500 ms more must add
        // no frames.
        int stoppedAt = frames[0];
        idle(500);
        assertEquals(stoppedAt, frames[0]);

        BleManager.getInstance().disconnectAllDevice();
        idle(0);
        // Disconnecting through the manager is reported with active=true.
        assertEquals("[start, connected, notifying, disconnected active=true]", events.toString());
        assertFalse(BleManager.getInstance().isConnected(scanned));
    }

    @Test
    public void writeIsSplitToTheConfiguredSize() {
        BleDeviceStandIn.glead(MAC).powerOn();
        BleDevice bleDevice = scanForGlead();
        BleManager.getInstance().connect(bleDevice, recordingGattCallback());
        idle(200);

        // Bytes 0 to 44; with 20-byte chunks the write becomes 20, 20 and 5 bytes starting at
        // values 0, 20 and 40, as the expected string records.
        byte[] data = new byte[45];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        final List<String> writes = new ArrayList<>();
        BleManager.getInstance().write(bleDevice, SERVICE, CHAR, data, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                // Each entry records chunk index/total:length@first byte, so both the chunk order
                // and the chunk boundaries are checked.
                writes.add(current + "/" + total + ":" + justWrite.length + "@" + justWrite[0]);
            }

            @Override
            public void onWriteFailure(BleException exception) {
                writes.add("failed " + exception);
            }
        });
        idle(0);
        assertEquals("[1/3:20@0, 2/3:20@20, 3/3:5@40]", writes.toString());

        BluetoothGatt gatt = Building.getInstance().getBluetoothGatt(bleDevice);
        assertNotNull(gatt);
        // The last bytes the gatt's shadow recorded are the final 5-byte chunk, so the last write
        // sent was the tail of the data.
        assertArrayEquals(new byte[]{40, 41, 42, 43, 44}, shadowOf(gatt).getLatestWrittenBytes());
    }

    @Test
    public void connectRetriesThenFailsWhenTheDeviceNeverAnswers() {
        // a device that is out of range: known to the adapter, never accepting the connection
        BleDevice silent = new BleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:09"), "GLEAD BLE");
        BleManager.getInstance().connect(silent, recordingGattCallback());

        idle(10000);  // first attempt times out, the retry waits 5 s
        assertEquals("[start]", events.toString());
        // The timeline is a first attempt lasting 10 s, a 5 s wait, then a second 10 s attempt, so
        // 25 s in all before the failure.
        idle(15000);  // the retry times out too
        // Exactly one event follows "start": the failure, delivered only after the retry also
        // times out.
        assertEquals(1, events.size() - 1);
        assertTrue(events.get(1), events.get(1).startsWith("fail OtherException{code=100"));
        ShadowBluetoothDevice shadowDevice = Shadow.extract(silent.getDevice());
        // One BluetoothGatt is recorded per attempt, giving two, which matches the single
        // reconnect set in setUp.
        assertEquals(2, shadowDevice.getBluetoothGatts().size());
        assertFalse(BleManager.getInstance().isConnected(silent));
    }
}
