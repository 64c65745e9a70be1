/*
 * STAND-IN, for Robolectric tests only: a simulated BLE ECG recorder. It is not a device and does
 * not rebuild one. Through Robolectric's Bluetooth shadows (ShadowBluetoothAdapter,
 * ShadowBluetoothLeScanner, ShadowBluetoothDevice, ShadowBluetoothGatt) it advertises a name, lets
 * a GATT client connect and discover its services, answers the battery read (0x180F / 0x2A19) and,
 * while notifications are enabled, streams ECG frames in the layouts the project's code parses:
 *
 *  - "GLEAD BLE" (the app's recorder): service 0xFFF0, characteristic 0xFFF1 (notify; writes are
 *    accepted and ignored), 128 frames per second, one frame per notification: tag 0x00, then one
 *    byte (0..255) per lead LA, RA, V1..V6.
 *    No payload nibble is 0, so the hex text "00" only ever marks a frame start.
 *  - "WeCardio STD": service 0xFFB1, characteristic 0xFFB2, 200 samples per second as 20-byte
 *    notifications of 10 unsigned 16-bit little-endian samples, 840 per mV, polarity reversed.
 *
 * The waveform is a synthetic ECG (P, QRS, T) computed from the heart rate the caller sets, so
 * results can be checked against that rate. A rate of 0 gives a flat line.
 */
package com.torvovik.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class BleDeviceStandIn {

    public static final String GLEAD_BLE = "GLEAD BLE";
    public static final String WECARDIO_STD = "WeCardio STD";

    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int BATTERY_SERVICE = 0x180F;
    private static final int BATTERY_LEVEL = 0x2A19;
    private static final long CONNECT_DELAY_MS = 100;
    private static final long TICK_MS = 50;

    /** GLEAD lead gains, in byte counts per mV: LA, RA, V1..V6. */
    private static final double[] GLEAD_LEAD_GAIN = {36, 60, -24, 30, 54, 72, 66, 48};
    private static final int GLEAD_BASELINE = 128;
    private static final int STD_BASELINE = 2048;
    private static final int STD_AD_PER_MV = 840;

    private final String name;
    private final String mac;
    private final int serviceId;
    private final int dataCharId;
    private final int samplingRate;
    private final int samplesPerPacket;

    private final BluetoothGattService dataService;
    private final BluetoothGattCharacteristic dataChar;
    private final BluetoothGattService batteryService;
    private final BluetoothGattCharacteristic batteryChar;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<byte[]> sentPackets = new ArrayList<>();

    private volatile int heartRate = 60;
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private boolean streaming;
    private long streamStart;
    private long packetsSent;

    private BleDeviceStandIn(String name, String mac, int serviceId, int dataCharId, int samplingRate, int samplesPerPacket) {
        this.name = name;
        this.mac = mac;
        this.serviceId = serviceId;
        this.dataCharId = dataCharId;
        this.samplingRate = samplingRate;
        this.samplesPerPacket = samplesPerPacket;

        dataService = new BluetoothGattService(uuid(serviceId), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        dataChar = new BluetoothGattCharacteristic(uuid(dataCharId),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        dataChar.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        dataService.addCharacteristic(dataChar);

        batteryService = new BluetoothGattService(uuid(BATTERY_SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        batteryChar = new BluetoothGattCharacteristic(uuid(BATTERY_LEVEL),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        batteryService.addCharacteristic(batteryChar);
        setBattery(80);
    }

    /** The app's recorder "GLEAD BLE": 0xFFF0 / 0xFFF1, 128 frames per second, one per notification. */
    public static BleDeviceStandIn glead(String mac) {
        return new BleDeviceStandIn(GLEAD_BLE, mac, 0xFFF0, 0xFFF1, 128, 1);
    }

    /** "WeCardio STD": 0xFFB1 / 0xFFB2, 200 samples per second, 10 per notification. */
    public static BleDeviceStandIn weCardioStd(String mac) {
        return new BleDeviceStandIn(WECARDIO_STD, mac, 0xFFB1, 0xFFB2, 200, 10);
    }

    private static UUID uuid(int shortUuid) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", shortUuid));
    }

    public BleDeviceStandIn setHeartRate(int bpm) {
        heartRate = bpm;
        return this;
    }

    public BleDeviceStandIn setBattery(int percent) {
        batteryChar.setValue(new byte[]{(byte) percent});
        return this;
    }

    public String getMac() {
        return mac;
    }

    /** Every notification sent so far, in order. */
    public List<byte[]> getSentPackets() {
        return sentPackets;
    }

    /** The phone's side: BLE supported and Bluetooth switched on. */
    public static void phoneBluetoothOn() {
        ShadowBluetoothAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        adapter.setEnabled(true);
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    /**
     * Switches the device on: it advertises its name (to scans running now and to later ones) and
     * accepts GATT connections.
     */
    public BleDeviceStandIn powerOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(mac);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt newGatt) {
                accept(newGatt);
            }
        });

        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -50,
                SystemClock.elapsedRealtimeNanos());
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        ShadowBluetoothLeScanner shadowScanner = Shadow.extract(scanner);
        shadowScanner.addScanResult(result);
        for (ScanCallback callback : new ArrayList<>(shadowScanner.getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        return this;
    }

    private byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x02, 0x01, 0x06}, 0, 3);
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        out.write(nameBytes.length + 1);
        out.write(0x09);
        out.write(nameBytes, 0, nameBytes.length);
        out.write(new byte[]{0x03, 0x03, (byte) serviceId, (byte) (serviceId >> 8)}, 0, 4);
        return out.toByteArray();
    }

    private void accept(BluetoothGatt newGatt) {
        final ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
        shadowGatt.addDiscoverableService(dataService);
        shadowGatt.addDiscoverableService(batteryService);
        shadowGatt.allowCharacteristicNotification(dataChar);
        shadowGatt.setGattCallback(new Intercept(shadowGatt.getGattCallback()));
        stopStream();
        gatt = newGatt;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!shadowGatt.isClosed()) {
                    shadowGatt.notifyConnection(mac);
                }
            }
        }, CONNECT_DELAY_MS);
    }

    /** Passes every GATT event on to the client and watches its CCCD writes to start or stop the stream. */
    private class Intercept extends BluetoothGattCallback {
        private final BluetoothGattCallback client;

        Intercept(BluetoothGattCallback client) {
            this.client = client;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == android.bluetooth.BluetoothProfile.STATE_DISCONNECTED) {
                stopStream();
            }
            client.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            client.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (descriptor.getCharacteristic() == dataChar && CCCD.equals(descriptor.getUuid())) {
                if (Arrays.equals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, descriptor.getValue())) {
                    stopStream();
                } else {
                    startStream();
                }
            }
            client.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            client.onCharacteristicRead(g, c, value, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            client.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            client.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            client.onCharacteristicChanged(g, c, value);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            client.onCharacteristicChanged(g, c);
        }
    }

    // ------------------------------------------------------------------ streaming

    private void startStream() {
        if (streaming) {
            return;
        }
        streaming = true;
        streamStart = SystemClock.uptimeMillis();
        packetsSent = 0;
        handler.postDelayed(tick, TICK_MS);
    }

    private void stopStream() {
        streaming = false;
        handler.removeCallbacks(tick);
    }

    /** Sends the packets that fell due since the stream started, at the device's sampling rate. */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            ShadowBluetoothGatt shadowGatt = gatt == null ? null : (ShadowBluetoothGatt) Shadow.extract(gatt);
            if (!streaming || shadowGatt == null || shadowGatt.isClosed() || !shadowGatt.isConnected()) {
                stopStream();
                return;
            }
            long due = (SystemClock.uptimeMillis() - streamStart) * samplingRate / samplesPerPacket / 1000;
            BluetoothGattCallback callback = shadowGatt.getGattCallback();
            while (packetsSent < due) {
                byte[] packet = packet(packetsSent * samplesPerPacket);
                packetsSent++;
                sentPackets.add(packet);
                if (Build.VERSION.SDK_INT >= 33) {
                    callback.onCharacteristicChanged(gatt, dataChar, packet);
                } else {
                    dataChar.setValue(packet);
                    callback.onCharacteristicChanged(gatt, dataChar);
                }
            }
            handler.postDelayed(this, TICK_MS);
        }
    };

    private byte[] packet(long firstSample) {
        if (samplesPerPacket == 1) {
            // GLEAD: tag 0x00, then one byte per lead
            double mv = millivolts((double) firstSample / samplingRate, heartRate);
            byte[] frame = new byte[1 + GLEAD_LEAD_GAIN.length];
            for (int lead = 0; lead < GLEAD_LEAD_GAIN.length; lead++) {
                frame[lead + 1] = (byte) noZeroNibble((int) Math.round(GLEAD_BASELINE + GLEAD_LEAD_GAIN[lead] * mv));
            }
            return frame;
        }
        // WeCardio STD: 10 x uint16 LE, reversed polarity
        byte[] packet = new byte[samplesPerPacket * 2];
        for (int i = 0; i < samplesPerPacket; i++) {
            double mv = millivolts((double) (firstSample + i) / samplingRate, heartRate);
            int value = (int) Math.round(STD_BASELINE - mv * STD_AD_PER_MV);
            packet[i * 2] = (byte) value;
            packet[i * 2 + 1] = (byte) (value >> 8);
        }
        return packet;
    }

    /** Keeps a GLEAD byte within 0x11..0xFF with neither nibble 0. */
    private static int noZeroNibble(int value) {
        value = Math.max(0x11, Math.min(0xFF, value));
        if ((value & 0x0F) == 0) {
            value += 1;
        }
        if ((value & 0xF0) == 0) {
            value |= 0x10;
        }
        return value;
    }

    /**
     * Synthetic ECG in mV at time t (seconds): every beat has a P wave, a QRS complex (R peak 1 mV,
     * 0.22 s into the beat) and a T wave, summed over the neighbouring beats.
     */
    public static double millivolts(double t, int bpm) {
        if (bpm <= 0) {
            return 0;
        }
        double rr = 60.0 / bpm;
        long beat = (long) Math.floor(t / rr);
        double sum = 0;
        for (long k = beat - 1; k <= beat + 1; k++) {
            double x = t - k * rr;
            sum += wave(x, 0.10, 0.025, 0.15)
                    + wave(x, 0.20, 0.008, -0.10)
                    + wave(x, 0.22, 0.010, 1.00)
                    + wave(x, 0.24, 0.008, -0.20)
                    + wave(x, 0.22 + 0.25 * Math.sqrt(rr), 0.040, 0.30);
        }
        return sum;
    }

    private static double wave(double x, double centre, double width, double amplitude) {
        double d = (x - centre) / width;
        return amplitude * Math.exp(-0.5 * d * d);
    }
}
