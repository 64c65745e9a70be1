/*
 * Runs one device's GATT connection as a small state machine (IDLE, CONNECTING, CONNECTED,
 * DISCONNECTED) and serialises its reads, writes and notification switches through a queue with a
 * single in-flight operation. Every public method posts its work to the main-thread handler, and
 * the system GattCallback reposts each event there, so fields other than state are touched only on
 * the main thread. connect opens the GATT, retries through connectFailed up to the configured
 * count, and becomes CONNECTED only after services are discovered; only then does enqueue accept
 * operations. Each operation gets a timeout runnable; a matching GATT result or the timeout clears
 * current and runNext starts the next one. On final failure or link loss the object removes itself
 * from the shared controller.
 */
package com.torvovik.blecore.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.torvovik.blecore.Building;
import com.torvovik.blecore.callback.BleGattCallback;
import com.torvovik.blecore.callback.BleNotifyCallback;
import com.torvovik.blecore.callback.BleReadCallback;
import com.torvovik.blecore.callback.BleWriteCallback;
import com.torvovik.blecore.data.BleDevice;
import com.torvovik.blecore.exception.BleException;
import com.torvovik.blecore.exception.OtherException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 一台设备的连接：GATT、连接回调、各特征的通知回调，以及排队执行的读、写、通知开关。
 * <p>
 * 所有状态只在主线程上改动：公开方法把工作投递到主线程，系统的 GATT 回调也先转到主线程，
 * 所以调用方的回调都在主线程上。GATT 同一时间只能有一个操作，后来的操作排队等前一个完成或超时。
 */
public class BleBluetooth {

    /**
     * The standard Client Characteristic Configuration descriptor, written to switch notifications
     * or indications on or off.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * IDLE and DISCONNECTED both map to STATE_DISCONNECTED in getConnectState; either one lets
     * connect start a fresh attempt.
     */
    private enum State { IDLE, CONNECTING, CONNECTED, DISCONNECTED }

    private final BleDevice bleDevice;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Written only on the main thread, but volatile because isConnected and getConnectState may be
     * called from other threads.
     */
    private volatile State state = State.IDLE;
    private BluetoothGatt bluetoothGatt;
    private BleGattCallback connectCallback;
    private boolean autoConnect;
    /**
     * Set by disconnect and passed to onDisConnected; reset to false when a new connect begins.
     */
    private boolean activeDisconnect;
    /**
     * Retries used in the current connect; with a reconnect count of 2, openGatt runs at most
     * three times.
     */
    private int retried;

    /**
     * Keyed by characteristic UUID alone, so the service UUID plays no part in routing
     * notifications.
     */
    private final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<>();
    private final LinkedList<Operation> operations = new LinkedList<>();
    /**
     * Non-null while an operation waits for its GATT result; operationTimeout is posted exactly
     * while this is set.
     */
    private Operation current;

    BleBluetooth(BleDevice bleDevice) {
        this.bleDevice = bleDevice;
    }

    BleDevice getDevice() {
        return bleDevice;
    }

    public BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    boolean isConnected() {
        return state == State.CONNECTED;
    }

    int getConnectState() {
        switch (state) {
            case CONNECTING:
                return BluetoothProfile.STATE_CONNECTING;
            case CONNECTED:
                return BluetoothProfile.STATE_CONNECTED;
            default:
                return BluetoothProfile.STATE_DISCONNECTED;
        }
    }

    // ---------------------------------------------------------------- connect

    void connect(final boolean autoConnect, final BleGattCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The existing GATT is reported with GATT_SUCCESS, and onStartConnect is not
                // called.
                if (state == State.CONNECTED) {
                    // 已连接：换上新的回调，直接报告成功
                    connectCallback = callback;
                    callback.onConnectSuccess(bleDevice, bluetoothGatt, BluetoothGatt.GATT_SUCCESS);
                    return;
                }
                // An attempt is already running: the new callback replaces the old one, which then
                // gets no result, and no second GATT is opened.
                if (state == State.CONNECTING) {
                    connectCallback = callback;
                    return;
                }
                // Fresh attempt from IDLE or DISCONNECTED: retry count and active-disconnect flag
                // start from zero.
                BleBluetooth.this.autoConnect = autoConnect;
                connectCallback = callback;
                activeDisconnect = false;
                retried = 0;
                state = State.CONNECTING;
                callback.onStartConnect();
                openGatt();
            }
        });
    }

    private void openGatt() {
        // Removing first restarts the timer, so each retry gets the full connect timeout instead
        // of what is left of the last one.
        handler.removeCallbacks(connectTimeout);
        handler.postDelayed(connectTimeout, Building.getInstance().getConnectOverTime());
        BluetoothDevice device = bleDevice.getDevice();
        // From API 23, the LE transport is requested explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bluetoothGatt = device.connectGatt(Building.getInstance().getappContext(), autoConnect, gattCallback,
                    BluetoothDevice.TRANSPORT_LE);
        } else {
            bluetoothGatt = device.connectGatt(Building.getInstance().getappContext(), autoConnect, gattCallback);
        }
        // A null GATT counts as a failed attempt and may itself be retried.
        if (bluetoothGatt == null) {
            connectFailed(new OtherException(BleException.ERROR_CODE_GATT, "connectGatt returned null"));
        }
    }

    private final Runnable connectTimeout = new Runnable() {
        @Override
        public void run() {
            // Guard so a timeout that fires after the attempt ended does nothing.
            if (state == State.CONNECTING) {
                connectFailed(new OtherException(BleException.ERROR_CODE_TIMEOUT, "connect timeout"));
            }
        }
    };

    private final Runnable reconnect = new Runnable() {
        @Override
        public void run() {
            // disconnect or release during the retry wait leaves state off CONNECTING, so no new
            // GATT is opened.
            if (state == State.CONNECTING) {
                openGatt();
            }
        }
    };

    /**
     * 本次连接失败：还有重连次数就隔一段时间再连，否则报告失败
     */
    private void connectFailed(BleException exception) {
        handler.removeCallbacks(connectTimeout);
        // The failed GATT is closed before any retry, so each attempt uses a new BluetoothGatt and
        // events from the old one are filtered out by the identity check.
        closeGatt();
        // Example: reconnect count 1; the first failure sets retried to 1 and schedules reconnect;
        // the second finds 1 not below 1 and reports that second exception.
        if (retried < Building.getInstance().getReConnectCount()) {
            // State stays CONNECTING during the wait, which keeps connect from opening a parallel
            // attempt.
            retried++;
            handler.postDelayed(reconnect, Building.getInstance().getReConnectInterval());
            return;
        }
        state = State.DISCONNECTED;
        Building.getInstance().getMultipleBluetoothController().remove(this);
        // The callback is cleared before it is invoked, so one attempt reports failure only once.
        BleGattCallback callback = connectCallback;
        connectCallback = null;
        if (callback != null) {
            callback.onConnectFail(bleDevice, exception);
        }
    }

    private void closeGatt() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            // Nulling the field makes later events from this closed GATT fail the gatt !=
            // bluetoothGatt check.
            bluetoothGatt = null;
        }
    }

    private void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Drops events from a GATT that was already closed or replaced.
        if (gatt != bluetoothGatt) {
            return;
        }
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // The link is up, but success waits for onServicesDiscovered; a CONNECTED event in any
            // other state is ignored.
            if (state == State.CONNECTING && !gatt.discoverServices()) {
                connectFailed(new OtherException(BleException.ERROR_CODE_GATT, "discoverServices failed"));
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            if (state == State.CONNECTING) {
                // A drop during connecting or discovery counts as a failed attempt and goes
                // through the retry logic.
                connectFailed(new OtherException(BleException.ERROR_CODE_GATT, "gatt status " + status));
            } else if (state == State.CONNECTED) {
                // Teardown order: mark disconnected so new enqueues fail, close and unregister,
                // fail pending operations, drop notify callbacks, then report.
                state = State.DISCONNECTED;
                closeGatt();
                Building.getInstance().getMultipleBluetoothController().remove(this);
                clearOperations(new OtherException("device disconnected"));
                notifyCallbacks.clear();
                BleGattCallback callback = connectCallback;
                connectCallback = null;
                if (callback != null) {
                    callback.onDisConnected(activeDisconnect, bleDevice, gatt, status);
                }
            }
        }
    }

    private void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // Discovery results count only while connecting; a late result for an attempt that has
        // ended is ignored.
        if (gatt != bluetoothGatt || state != State.CONNECTING) {
            return;
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            connectFailed(new OtherException(BleException.ERROR_CODE_GATT, "discover services, status " + status));
            return;
        }
        // The connect timeout covers link and discovery together and is cancelled only here, on
        // success.
        handler.removeCallbacks(connectTimeout);
        state = State.CONNECTED;
        if (connectCallback != null) {
            connectCallback.onConnectSuccess(bleDevice, gatt, status);
        }
    }

    /**
     * 主动断开。断开完成后以 isActiveDisConnected = true 回调 onDisConnected
     */
    void disconnect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                activeDisconnect = true;
                // From CONNECTED the result comes later through onConnectionStateChange with the
                // flag already set to true.
                if (state == State.CONNECTED && bluetoothGatt != null) {
                    bluetoothGatt.disconnect();
                } else if (state == State.CONNECTING) {
                    handler.removeCallbacks(connectTimeout);
                    handler.removeCallbacks(reconnect);
                    closeGatt();
                    state = State.DISCONNECTED;
                    connectCallback = null;
                    Building.getInstance().getMultipleBluetoothController().remove(BleBluetooth.this);
                }
            }
        });
    }

    /**
     * 丢掉这台设备的全部状态：回调、排队的操作、GATT
     */
    void release() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Unlike disconnect, this closes the GATT without calling disconnect and does not
                // remove the object from the controller; with the callback gone first, no
                // onDisConnected is reported.
                handler.removeCallbacks(connectTimeout);
                handler.removeCallbacks(reconnect);
                connectCallback = null;
                notifyCallbacks.clear();
                clearOperations(new OtherException("device released"));
                closeGatt();
                state = State.DISCONNECTED;
            }
        });
    }

    void removeConnectGattCallback() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The connection itself is kept; later connect and disconnect results just go
                // unreported.
                connectCallback = null;
            }
        });
    }

    public void clearCharacterCallback() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The device may go on sending notifications; onCharacteristicChanged then finds
                // no callback and drops them.
                notifyCallbacks.clear();
            }
        });
    }

    // ---------------------------------------------------------------- operations

    void notify(String serviceUuid, String charUuid, BleNotifyCallback callback) {
        enqueue(new NotifyOperation(serviceUuid, charUuid, true, callback));
    }

    void stopNotify(String serviceUuid, String charUuid) {
        enqueue(new NotifyOperation(serviceUuid, charUuid, false, null));
    }

    void read(String serviceUuid, String charUuid, BleReadCallback callback) {
        enqueue(new ReadOperation(serviceUuid, charUuid, callback));
    }

    void write(String serviceUuid, String charUuid, byte[] data, BleWriteCallback callback) {
        enqueue(new WriteOperation(serviceUuid, charUuid, data, callback));
    }

    private void enqueue(final Operation operation) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the post runs on the main thread, not when the caller enqueued, so
                // a disconnect in between fails the operation.
                if (state != State.CONNECTED || bluetoothGatt == null) {
                    operation.fail(new OtherException("device not connected"));
                    return;
                }
                operations.add(operation);
                runNext();
            }
        });
    }

    private void runNext() {
        // Loops so an operation whose characteristic is missing or that the GATT refuses fails at
        // once and the next is tried; it stops once one is in flight or the queue is empty.
        while (current == null && !operations.isEmpty()) {
            Operation next = operations.removeFirst();
            BluetoothGattCharacteristic characteristic = findCharacteristic(next.serviceUuid, next.charUuid);
            if (characteristic == null) {
                next.fail(new OtherException("characteristic not found: " + next.charUuid));
                continue;
            }
            next.characteristic = characteristic;
            current = next;
            // The timeout is posted before start so it is in place however quickly the result
            // arrives; on refusal finishCurrent removes it again.
            handler.postDelayed(operationTimeout, Building.getInstance().getOperateTimeout());
            if (!next.start()) {
                // current is cleared before the failure is reported, so the loop can move on to
                // the next operation.
                finishCurrent();
                next.fail(new OtherException(BleException.ERROR_CODE_GATT, "gatt refused the operation on " + next.charUuid));
            }
        }
    }

    private void finishCurrent() {
        handler.removeCallbacks(operationTimeout);
        current = null;
    }

    private final Runnable operationTimeout = new Runnable() {
        @Override
        public void run() {
            // The timed-out operation is dropped and failed, and the queue moves on without
            // waiting for its GATT result.
            Operation timedOut = current;
            current = null;
            if (timedOut != null) {
                timedOut.fail(new OtherException(BleException.ERROR_CODE_TIMEOUT, "operation timeout"));
            }
            runNext();
        }
    };

    private void clearOperations(BleException exception) {
        List<Operation> pending = new ArrayList<>(operations);
        operations.clear();
        // The in-flight operation is reported first, then queued ones in the order they were
        // added.
        if (current != null) {
            pending.add(0, current);
            finishCurrent();
        }
        for (Operation operation : pending) {
            operation.fail(exception);
        }
    }

    private BluetoothGattCharacteristic findCharacteristic(UUID serviceUuid, UUID charUuid) {
        BluetoothGattService service = bluetoothGatt.getService(serviceUuid);
        return service == null ? null : service.getCharacteristic(charUuid);
    }

    private abstract class Operation {
        final UUID serviceUuid;
        final UUID charUuid;
        BluetoothGattCharacteristic characteristic;

        Operation(String serviceUuid, String charUuid) {
            // UUID.fromString throws IllegalArgumentException on a malformed string, on the
            // caller's thread before anything is posted.
            this.serviceUuid = UUID.fromString(serviceUuid);
            this.charUuid = UUID.fromString(charUuid);
        }

        /** @return false 表示系统拒绝了这个操作 */
        abstract boolean start();

        abstract void fail(BleException exception);
    }

    private class NotifyOperation extends Operation {
        final boolean enable;
        final BleNotifyCallback callback;

        NotifyOperation(String serviceUuid, String charUuid, boolean enable, BleNotifyCallback callback) {
            super(serviceUuid, charUuid);
            this.enable = enable;
            this.callback = callback;
        }

        @Override
        boolean start() {
            int properties = characteristic.getProperties();
            // Characteristics that can neither notify nor indicate are refused before any callback
            // is registered.
            if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) == 0) {
                return false;
            }
            if (enable) {
                // 同一特征再次订阅时替换旧的回调
                notifyCallbacks.put(charUuid, callback);
            } else {
                notifyCallbacks.remove(charUuid);
            }
            if (!bluetoothGatt.setCharacteristicNotification(characteristic, enable)) {
                notifyCallbacks.remove(charUuid);
                return false;
            }
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            if (descriptor == null) {
                // A missing descriptor is reported as a refusal; runNext then calls fail, which
                // also removes the callback registered above.
                return false;
            }
            byte[] value;
            if (!enable) {
                value = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
            } else if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
            } else {
                value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
            }
            if (Build.VERSION.SDK_INT >= 33) {
                // From API 33 writeDescriptor returns a status code, and 0 is
                // BluetoothStatusCodes.SUCCESS.
                return bluetoothGatt.writeDescriptor(descriptor, value) == 0;
            }
            descriptor.setValue(value);
            return bluetoothGatt.writeDescriptor(descriptor);
        }

        void done(int status) {
            // stopNotify has no callback, so its outcome is not reported.
            if (callback == null) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                callback.onNotifySuccess();
            } else {
                fail(new OtherException(BleException.ERROR_CODE_GATT, "write descriptor, status " + status));
            }
        }

        @Override
        void fail(BleException exception) {
            if (callback != null) {
                // Removed only if it is still this operation's callback, so a newer subscription
                // on the same characteristic is kept.
                if (notifyCallbacks.get(charUuid) == callback) {
                    notifyCallbacks.remove(charUuid);
                }
                callback.onNotifyFailure(exception);
            }
        }
    }

    private class ReadOperation extends Operation {
        final BleReadCallback callback;

        ReadOperation(String serviceUuid, String charUuid, BleReadCallback callback) {
            super(serviceUuid, charUuid);
            this.callback = callback;
        }

        @Override
        boolean start() {
            // Both conditions must hold: the READ property, and the GATT accepting the request.
            return (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0
                    && bluetoothGatt.readCharacteristic(characteristic);
        }

        void done(byte[] value, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                callback.onReadSuccess(value);
            } else {
                fail(new OtherException(BleException.ERROR_CODE_GATT, "read, status " + status));
            }
        }

        @Override
        void fail(BleException exception) {
            callback.onReadFailure(exception);
        }
    }

    private class WriteOperation extends Operation {
        final List<byte[]> packets = new ArrayList<>();
        final BleWriteCallback callback;
        int written;

        WriteOperation(String serviceUuid, String charUuid, byte[] data, BleWriteCallback callback) {
            super(serviceUuid, charUuid);
            this.callback = callback;
            int size = Building.getInstance().getSplitWriteNum();
            // Guard only; Building refuses to store a non-positive size.
            if (size <= 0) {
                size = data.length;
            }
            // Example: 45 bytes with size 20 give packets of 20, 20 and 5 bytes.
            for (int from = 0; from < data.length; from += size) {
                byte[] packet = new byte[Math.min(size, data.length - from)];
                System.arraycopy(data, from, packet, 0, packet.length);
                packets.add(packet);
            }
        }

        @Override
        boolean start() {
            // Empty data yields no packets and is reported as a refused operation.
            if (packets.isEmpty()) {
                return false;
            }
            // Called once per packet: written selects the packet to send next.
            byte[] packet = packets.get(written);
            int properties = characteristic.getProperties();
            int writeType;
            // Write with response is chosen over write without response when both properties are
            // present.
            if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
                writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
            } else if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
                writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
            } else {
                return false;
            }
            if (Build.VERSION.SDK_INT >= 33) {
                // From API 33 writeCharacteristic returns a status code, and 0 means success.
                return bluetoothGatt.writeCharacteristic(characteristic, packet, writeType) == 0;
            }
            characteristic.setWriteType(writeType);
            characteristic.setValue(packet);
            return bluetoothGatt.writeCharacteristic(characteristic);
        }

        /** @return true 表示全部分包都已写完 */
        boolean done(int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                // A failed packet ends the whole operation, so true is returned and the rest are
                // not sent.
                fail(new OtherException(BleException.ERROR_CODE_GATT, "write, status " + status));
                return true;
            }
            written++;
            if (callback != null) {
                // Progress is 1-based: with 3 packets, the second success reports (2, 3, second
                // packet) and returns false.
                callback.onWriteSuccess(written, packets.size(), packets.get(written - 1));
            }
            return written >= packets.size();
        }

        @Override
        void fail(BleException exception) {
            if (callback != null) {
                callback.onWriteFailure(exception);
            }
        }
    }

    // ---------------------------------------------------------------- GATT results

    private void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {
        // A result counts only if the in-flight operation has the same type and the same
        // characteristic object; any other result is ignored.
        if (current instanceof NotifyOperation && current.characteristic == descriptor.getCharacteristic()) {
            NotifyOperation operation = (NotifyOperation) current;
            finishCurrent();
            operation.done(status);
            runNext();
        }
    }

    private void onCharacteristicRead(BluetoothGattCharacteristic characteristic, byte[] value, int status) {
        if (current instanceof ReadOperation && current.characteristic == characteristic) {
            ReadOperation operation = (ReadOperation) current;
            finishCurrent();
            operation.done(value, status);
            runNext();
        }
    }

    private void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status) {
        if (current instanceof WriteOperation && current.characteristic == characteristic) {
            WriteOperation operation = (WriteOperation) current;
            // The timeout is restarted for each packet, so every packet gets the full operate
            // timeout.
            handler.removeCallbacks(operationTimeout);
            if (operation.done(status)) {
                finishCurrent();
            } else {
                // The write stays current between packets, so no other operation can run in the
                // middle of a split write.
                handler.postDelayed(operationTimeout, Building.getInstance().getOperateTimeout());
                if (!operation.start()) {
                    finishCurrent();
                    operation.fail(new OtherException(BleException.ERROR_CODE_GATT, "gatt refused the write on " + operation.charUuid));
                }
            }
            // Does nothing while a multi-packet write is still current.
            runNext();
        }
    }

    private void onCharacteristicChanged(UUID charUuid, byte[] value) {
        // Runs whatever the queue is doing; notifications are not part of the operation queue.
        BleNotifyCallback callback = notifyCallbacks.get(charUuid);
        if (callback != null) {
            callback.onCharacteristicChanged(value);
        }
    }

    /**
     * 系统回调可能来自任意线程（Binder 线程），一律转到主线程处理。
     * Android 13 起系统调用带 value 参数的新回调，旧回调只在更早的版本上处理，避免重复。
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BleBluetooth.this.onConnectionStateChange(gatt, status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BleBluetooth.this.onServicesDiscovered(gatt, status);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            changed(characteristic.getUuid(), value);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (Build.VERSION.SDK_INT < 33) {
                changed(characteristic.getUuid(), characteristic.getValue());
            }
        }

        private void changed(final UUID charUuid, byte[] value) {
            // Cloned before posting so later changes to the system's array cannot alter the value
            // the main thread delivers; null becomes an empty array.
            final byte[] copy = value == null ? new byte[0] : value.clone();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BleBluetooth.this.onCharacteristicChanged(charUuid, copy);
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            read(characteristic, value, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (Build.VERSION.SDK_INT < 33) {
                read(characteristic, characteristic.getValue(), status);
            }
        }

        private void read(final BluetoothGattCharacteristic characteristic, byte[] value, final int status) {
            final byte[] copy = value == null ? new byte[0] : value.clone();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BleBluetooth.this.onCharacteristicRead(characteristic, copy, status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            // Only the characteristic's identity and the status are needed here, so nothing is
            // copied.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BleBluetooth.this.onCharacteristicWrite(characteristic, status);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BleBluetooth.this.onDescriptorWrite(descriptor, status);
                }
            });
        }
    };
}
