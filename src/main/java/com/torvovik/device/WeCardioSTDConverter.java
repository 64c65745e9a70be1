/*
 * Turns each STD notification into 16-bit little-endian points on channel 1. When keepData is set
 * it also stores the raw packet, so getRecordData can later join all stored packets into one array
 * cached in the provider. The converter holds no state of its own, so parcelling writes and reads
 * nothing.
 */
package com.torvovik.device;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torvovik.util.ByteUtils;

import java.util.List;

class WeCardioSTDConverter implements IConverter {
    @Override
    public void convert(@NonNull DataProvider dataProvider, @NonNull byte[] data, int dataStage, boolean keepData) {
        // Without keepData the points are still shown, but no raw bytes are stored for the record.
        if (keepData) {
            dataProvider.addRawPacket(data, 1);
        }

        int[] points = toPoints(data);

        // add points and notify it can display in realtime
        dataProvider.addPointsAndNotify(points, 1, keepData);
    }

    @Nullable
    @Override
    public byte[] getRecordData(DataProvider dataProvider) {
        if (dataProvider.getRawData() == null) {
            List<byte[]> packets = dataProvider.getPacketsByChannel().get(1);
            if (packets == null) return null;
            // Each packet takes a 20-byte slot, so a shorter packet leaves the rest of its slot
            // zero. The layout assumes packets of at most 20 bytes.
            byte[] bytes = new byte[packets.size() * 20];
            for (int i = 0; i < packets.size(); i++) {
                byte[] packet = packets.get(i);
                System.arraycopy(packet, 0, bytes, i * 20, packet.length);
            }
            dataProvider.setRawData(bytes);
        }
        return dataProvider.getRawData();
    }

    public int[] toPoints(byte[] data) {
        // An odd-length packet drops its final byte: 19 bytes give 9 points from bytes 0 to 17.
        int[] points = new int[data.length / 2];
        for (int i = 0; i < data.length / 2; i++) {
            points[i] = ByteUtils.bytesToShortLE(data[i * 2], data[i * 2 + 1]);
        }
        return points;
    }

    public static final Creator<WeCardioSTDConverter> CREATOR = new Creator<WeCardioSTDConverter>() {
        @Override
        public WeCardioSTDConverter createFromParcel(Parcel source) {
            return new WeCardioSTDConverter(source);
        }

        @Override
        public WeCardioSTDConverter[] newArray(int size) {
            return new WeCardioSTDConverter[size];
        }
    };

    public WeCardioSTDConverter() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected WeCardioSTDConverter(Parcel in) {
    }
}
