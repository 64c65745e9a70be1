/*
 * Parses PLUS notification packets as a 2-byte big-endian index followed by 18 content bytes,
 * padding shorter packets to 20 bytes. In part one the content is split into alternating 3-byte
 * samples for channels 1 and 2, stored raw and as 24-bit points. In part two it becomes six 3-byte
 * channel-3 samples, stored only after a packet whose index is below the last part-one index.
 * getRecordData then interleaves channels 1, 2 and 3 into 9-byte frames, and the flags and
 * counters persist across calls and through parcelling.
 */
package com.torvovik.device;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.torvovik.util.ByteUtils;

import java.util.Arrays;
import java.util.List;

class WeCardioPLUSConverter implements IConverter {
    private boolean started;
    private boolean finished;
    private int expectedCount;
    private int receivedCount;
    private int lastIndex;
    private int missCount;
    /**
     * Number of rejected part-two packets allowed before the transfer is ended as failed: 120 * 4
     * = 480.
     */
    private final int missLimit = 120 * 4;

    @Override
    public void convert(@NonNull DataProvider dataProvider, @NonNull byte[] data, int dataStage, boolean keepData) {
        // Once part two has ended, whether it succeeded or failed, every later packet is dropped,
        // part-one packets included.
        if (finished) {
            return;
        }

        // if data length < 20 pad with 0x00
        if (data.length < 20) {
            // Padding guarantees that the fixed offsets 0 to 19 exist. Longer packets keep their
            // extra bytes, which the 18-byte copy ignores.
            data = Arrays.copyOf(data, 20);
        }

        if (dataStage == WeCardioPLUS.DATA_PART_ONE) {
            handlePartOne(dataProvider, data);
        } else if (dataStage == WeCardioPLUS.DATA_PART_TWO) {
            handlePartTwo(dataProvider, data);
        }
    }

    private void handlePartTwo(DataProvider dataProvider, byte[] data) {
        int index = ByteUtils.bytesToShortBE(data[0], data[1]);
        byte[] contentBytes = new byte[18];
        System.arraycopy(data, 2, contentBytes, 0, contentBytes.length);
        // Until a start has been seen, each packet is checked against lastIndex, the final index
        // recorded in part one.
        if (!started) {
            // judge is a start
            if (index < 0 || index >= lastIndex) {
                // With lastIndex 500, index 20 starts the transfer, while index 500 or 600 counts
                // as a miss; the 480th miss ends part two as failed.
                missCount++;
                if (missCount >= missLimit) {
                    finished = true;
                    dataProvider.notifyDataPartTwoEnd(false);
                }
                return;
            }
            started = true;
            // expectedCount is the number of channel-1 samples stored in part one, and part two is
            // measured against that many channel-3 samples.
            expectedCount = dataProvider.getPacketsByChannel().get(1).size();
            dataProvider.notifyDataPartTwoStart();
        }
        // The packet that triggers the start is stored too. Each packet contributes six 3-byte
        // samples to channel 3.
        for (int i = 0; i < 6; i++) {
            byte[] bytes = new byte[3];

            bytes[0] = contentBytes[i * 3];
            bytes[1] = contentBytes[i * 3 + 1];
            bytes[2] = contentBytes[i * 3 + 2];

            // add to rawPacket
            dataProvider.addRawPacket(bytes, 3);

            receivedCount++;
        }

        // With expectedCount 300, a packet that brings receivedCount to 150 reports 0.5. If part
        // one stored nothing, expectedCount is 0 and the float division yields Infinity instead of
        // throwing.
        float progress = receivedCount * 1.0f / expectedCount;
        dataProvider.notifyDataPartTwoProgress(progress);

        // 传输完成
        if (Math.abs(expectedCount - receivedCount) <= 50) {
            // A gap of up to 50 samples either way counts as done. With expectedCount 300, any
            // receivedCount from 250 to 350 finishes; since the count grows by 6 per packet, the
            // packet reaching 252 ends part two successfully.
            finished = true;
            dataProvider.notifyDataPartTwoEnd(true);
        }
    }

    /**
     * Every part-one packet overwrites lastIndex, so after part one it holds the final packet's
     * index, which is the threshold part two uses to recognise its start.
     */
    private void handlePartOne(DataProvider dataProvider, byte[] data) {
        // judge serial number
        lastIndex = ByteUtils.bytesToShortBE(data[0], data[1]);

        // copy useful bytes
        byte[] contentBytes = new byte[18];
        System.arraycopy(data, 2, contentBytes, 0, contentBytes.length);

        // save raw bytes
        for (int i = 0; i < 3; i++) {
            byte[] bytes1 = new byte[3];
            byte[] bytes2 = new byte[3];

            // Within the 18 content bytes, offsets 0-2, 6-8 and 12-14 go to channel 1 and offsets
            // 3-5, 9-11 and 15-17 go to channel 2, giving three samples per channel per packet.
            bytes1[0] = contentBytes[i * 6];
            bytes1[1] = contentBytes[i * 6 + 1];
            bytes1[2] = contentBytes[i * 6 + 2];
            dataProvider.addRawPacket(bytes1, 1);

            bytes2[0] = contentBytes[i * 6 + 3];
            bytes2[1] = contentBytes[i * 6 + 4];
            bytes2[2] = contentBytes[i * 6 + 5];
            dataProvider.addRawPacket(bytes2, 2);
        }
        parsePoints(dataProvider, contentBytes);
    }

    public void parsePoints(DataProvider dataProvider, byte[] data) {
        int[] I_points = new int[3];
        int[] II_points = new int[3];
        for (int i = 0; i < 3; i++) {
            // The same 3-byte groups are decoded as big-endian 24-bit values, so each packet adds
            // three points to channels 1 and 2, matching the raw samples stored in handlePartOne.
            I_points[i] = ByteUtils.bytesToInt24BE(data[i * 6], data[i * 6 + 1], data[i * 6 + 2]);
            II_points[i] = ByteUtils.bytesToInt24BE(data[i * 6 + 3], data[i * 6 + 4], data[i * 6 + 5]);
        }
        dataProvider.addPoints(I_points, 1);
        dataProvider.addPoints(II_points, 2);
    }

    @Override
    public byte[] getRecordData(DataProvider dataProvider) {
        // build the record data only once
        if (dataProvider.getRawData() == null) {
            // The record is built from the stored samples on the first call and cached in the
            // provider, so later calls return the cached array even if more packets arrive.
            boolean straight = ExperimentUtils.isStraightForPlus(dataProvider);
            List<byte[]> packetsI = dataProvider.getPacketsByChannel().get(1);
            List<byte[]> packetsII = dataProvider.getPacketsByChannel().get(2);
            List<byte[]> packetsIII = dataProvider.getPacketsByChannel().get(3);
            // The frame count follows channel 3, so channels 1 and 2 must hold at least as many
            // entries or get(i) throws.
            byte[] bytes = new byte[packetsIII.size() * 9];
            for (int i = 0; i < packetsIII.size(); i++) {
                byte[] packetI = packetsI.get(i);
                byte[] packetII = packetsII.get(i);
                byte[] packetIII = packetsIII.get(i);
                // Missing samples are filled down the channels: a null channel-1 entry becomes a
                // 3-byte buffer from ByteUtils.resize, a null channel-2 entry copies channel 1,
                // and a null channel-3 entry copies channel 2.
                if (packetI == null) {
                    packetI = ByteUtils.resize(3, null);
                }
                if (packetII == null) {
                    packetII = Arrays.copyOf(packetI, packetI.length);
                }
                if (packetIII == null) {
                    packetIII = Arrays.copyOf(packetII, packetII.length);
                }
                System.arraycopy(packetI, 0, bytes, i * 9, 3);
                System.arraycopy(packetII, 0, bytes, i * 9 + 3, 3);
                // When the experiment flag is on and isStraightForPlus holds for this provider,
                // channel 2 fills the third slot in place of channel 3.
                if (ExperimentUtils.isEXPERIMENT() && straight) {
                    System.arraycopy(packetII, 0, bytes, i * 9 + 6, 3);
                } else {
                    System.arraycopy(packetIII, 0, bytes, i * 9 + 6, 3);
                }
            }
            dataProvider.setRawData(bytes);
        }
        return dataProvider.getRawData();
    }

    public static final Parcelable.Creator<WeCardioPLUSConverter> CREATOR = new Parcelable.Creator<WeCardioPLUSConverter>() {
        @Override
        public WeCardioPLUSConverter createFromParcel(Parcel source) {
            return new WeCardioPLUSConverter(source);
        }

        @Override
        public WeCardioPLUSConverter[] newArray(int size) {
            return new WeCardioPLUSConverter[size];
        }
    };

    public WeCardioPLUSConverter() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (started, finished, expectedCount, receivedCount, lastIndex, missCount)
        // must match the Parcel constructor below.
        dest.writeByte(started ? (byte) 1 : (byte) 0);
        dest.writeByte(finished ? (byte) 1 : (byte) 0);
        dest.writeInt(this.expectedCount);
        dest.writeInt(this.receivedCount);
        dest.writeInt(this.lastIndex);
        dest.writeInt(this.missCount);
    }

    protected WeCardioPLUSConverter(Parcel in) {
        this.started = in.readByte() != 0;
        this.finished = in.readByte() != 0;
        this.expectedCount = in.readInt();
        this.receivedCount = in.readInt();
        this.lastIndex = in.readInt();
        this.missCount = in.readInt();
    }
}
