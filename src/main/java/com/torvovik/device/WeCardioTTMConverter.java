/*
 * Turns raw packets from WeCardioTTM into DataProvider updates. Realtime packets become
 * little-endian 16-bit samples and are also stored raw when keepData is set. Offline packets are
 * routed by kind: a single byte reports a count, ordinary packets are appended to a growing buffer
 * with progress notices, and an end packet hands the buffer on, decoding its first 192 bytes as
 * the record's start time when the buffer is large enough. buffer, started and progress carry this
 * state between calls and are not written to the Parcel.
 */
package com.torvovik.device;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.NonNull;

import com.torvovik.util.ByteUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

class WeCardioTTMConverter implements IConverter {
    public static final Parcelable.Creator<WeCardioTTMConverter> CREATOR = new Parcelable.Creator<WeCardioTTMConverter>() {
        @Override
        public WeCardioTTMConverter createFromParcel(Parcel parcel) {
            return new WeCardioTTMConverter(parcel);
        }

        @Override
        public WeCardioTTMConverter[] newArray(int i) {
            return new WeCardioTTMConverter[i];
        }
    };
    private final byte[] END_MARKER = new byte[]{};
    private final int PACKET_LENGTH = 10;

    /**
     * Bytes of the offline record collected since the start notice; null before the first packet
     * and after each end packet.
     */
    private byte[] buffer;
    /**
     * Makes notifyOfflineEcgStart fire once per record and resets buffer at that point; the end
     * packet sets it back to false.
     */
    private boolean started;
    /**
     * Grows by 0.05 per offline packet and resets at the end packet, regardless of the record's
     * real size.
     */
    private float progress;

    public WeCardioTTMConverter() {
    }

    protected WeCardioTTMConverter(Parcel in) {
    }

    @Override
    public void convert(@NonNull DataProvider provider, @NonNull byte[] bytes, int type, boolean keepData) {
        if (type == WeCardioTTM.TYPE_REALTIME) {
            if (keepData) {
                provider.addRawPacket(bytes, WeCardioTTM.TYPE_REALTIME);
            }
            // Example: a 20-byte packet yields 10 samples; an odd trailing byte would be dropped
            // by the integer division in toWordArray.
            provider.addPointsAndNotify(toWordArray(bytes), WeCardioTTM.TYPE_REALTIME, keepData);
        } else if (type == WeCardioTTM.TYPE_OFFLINE) {
            handlePacket(provider, bytes);
        }
    }

    private void handlePacket(DataProvider provider, byte[] bytes) {
        // One-byte packets are counts, so they never enter the record buffer.
        if (bytes.length == 1) {
            provider.notifyOfflineNumber(bytes[0]);
        } else if (bytes.length == PACKET_LENGTH && Arrays.equals(bytes, END_MARKER)) {
            started = false;
            progress = 0;

            // An end packet with no buffered data has nothing to report.
            if (buffer == null) return;

            // Below 384 bytes there is no room for both the 192-byte time header and the 192-byte
            // tail, so the whole buffer is passed on stamped with the phone's current time.
            if (buffer.length < 384) {
                provider.notifyOfflineEcgEnd(System.currentTimeMillis(), buffer);
                buffer = null;
                return;
            }

            // the first 192 bytes encode the start time; the trailing 192 bytes are not copied
            byte[] data = new byte[buffer.length - 384];
            // Example: a 1000-byte buffer gives 616 data bytes copied from offset 192.
            System.arraycopy(buffer, 192, data, 0, data.length);

            provider.notifyOfflineEcgEnd(decodeRtcTime(Arrays.copyOf(buffer, 192)), data);

            buffer = null;
        } else {
            if (!started) {
                started = true;
                provider.notifyOfflineEcgStart();
                buffer = new byte[0];
            }

            // Arrays.copyOf extends the buffer by the packet length, and the arraycopy below fills
            // that new tail with the packet.
            buffer = Arrays.copyOf(buffer, buffer.length + bytes.length);
            System.arraycopy(bytes, 0, buffer, buffer.length - bytes.length, bytes.length);

            progress += 0.05f;
            provider.notifyOfflineEcgProgress(progress);
        }
    }

    /**
     * Reads 48 four-byte groups as bits; each run of four bits forms a nibble, and the 12 nibbles
     * pair into six two-digit hex fields. Example: year nibbles 1 and 8 give 1*16+8 = 24, so year
     * 2024; month nibbles 0 and 3 give Calendar month 2.
     */
    private long decodeRtcTime(@NonNull byte[] data) {
        Calendar calendar = Calendar.getInstance();
        byte[] temp = new byte[]{};
        int[] time = new int[12];

        // each 4-byte group gives one bit, every 4 bits give one nibble of the time fields
        StringBuilder stringBuffer = new StringBuilder();
        int i = 0;
        while (i < data.length) {
            byte[] bytes = new byte[4];
            System.arraycopy(data, i, bytes, 0, bytes.length);
            if (Arrays.equals(bytes, temp)) {
                stringBuffer.append("1");
            } else {
                stringBuffer.append("0");
            }
            if (stringBuffer.length() == 4) {
                Log.d("Torvovik BLE TAG", stringBuffer.toString());
                // The fourth group of nibble k starts at offset 16k+12, so i/16 is k, filling
                // time[0] through time[11] in order.
                time[i / 16] = Integer.valueOf(stringBuffer.toString(), 2);
                stringBuffer.delete(0, stringBuffer.length());
            }
            i += 4;
        }

        calendar.set(
            time[0] * 16 + time[1] + 2000,
            time[2] * 16 + time[3] - 1,
            time[4] * 16 + time[5],
            time[6] * 16 + time[7],
            time[8] * 16 + time[9],
            time[10] * 16 + time[11]
        );

        return calendar.getTimeInMillis();
    }

    @Override
    public byte[] getRecordData(DataProvider provider) {
        if (provider.getRawData() == null) {
            List<byte[]> packets = provider.getPacketsByChannel().get(WeCardioTTM.TYPE_REALTIME);
            byte[] result = new byte[20 * packets.size()];
            for (int i = 0; i < packets.size(); i++) {
                byte[] bytes = packets.get(i);
                System.arraycopy(bytes, 0, result, i * 20, bytes.length);
            }

            provider.setRawData(result);
        }

        return provider.getRawData();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }

    /**
     * Each pair of bytes is combined low byte first by ByteUtils.bytesToShortLE.
     */
    public int[] toWordArray(byte[] data) {
        int[] result = new int[data.length / 2];
        for (int i = 0; i < data.length / 2; i++) {
            result[i] = ByteUtils.bytesToShortLE(data[i * 2], data[i * 2 + 1]);
        }

        return result;
    }
}
