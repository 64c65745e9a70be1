/*
 * Reassembles notification packets into frames that begin with the two-byte header FF FE, then
 * turns waveform frames into sample arrays and summary frames into a BloodOxygenData result.
 * convert hands each non-empty packet to processBuffer, which splits it at headers and joins it
 * with the leftover bytes in pendingBytes. Each candidate frame goes to parseFrame. Waveform
 * frames collect in frames and waveforms until a summary arrives, and buildResult then reads both
 * lists before they are cleared.
 */
package com.torvovik.device;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.torvovik.device.data.BloodOxygenData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class BloodOxygenConverter implements IConverter {
    private final byte headerStart = (byte) 0xff;
    private final byte headerSecond = (byte) 0xfe;
    private final byte summaryType = (byte) 0x95;
    private final byte waveType = (byte) 0x96;
    /**
     * Tail of earlier packets that has not yet been parsed as a frame; null or empty when nothing
     * is pending.
     */
    private byte[] pendingBytes;
    private List<byte[]> frames = new ArrayList<>();
    private List<byte[]> waveforms = new ArrayList<>();

    public BloodOxygenConverter() {

    }

    protected BloodOxygenConverter(Parcel in) {
        pendingBytes = in.createByteArray();
        frames = new ArrayList<>();
        in.readList(frames, byte[].class.getClassLoader());
        waveforms = new ArrayList<>();
        in.readList(waveforms, Byte.class.getClassLoader());
    }

    @Override
    public void convert(@NonNull DataProvider provider, @NonNull byte[] data, int sequence, boolean keepData) {
        if (data.length == 0) return;
        processBuffer(provider, data);
    }

    private void processBuffer(@NonNull DataProvider provider, @NonNull byte[] buffer) {
        int splitIndex = -1;
        for (int i = 0; i < buffer.length; i++) {
            if (i + 1 < buffer.length && buffer[i] == headerStart && buffer[i + 1] == headerSecond) {
                splitIndex = i;
                break;
            }
        }
        // Leftover bytes are settled before the new packet is split. If this packet holds no
        // header, it is appended whole and nothing is parsed. Otherwise the leftover plus any
        // bytes before the header are parsed as one frame.
        if (pendingBytes != null && pendingBytes.length != 0) {
            // header split across two packets: flush what came before it
            if (pendingBytes[pendingBytes.length - 1] == headerStart
                    && buffer[0] == headerSecond
                    && pendingBytes.length > 1) {
                byte[] frame = new byte[pendingBytes.length - 1];
                System.arraycopy(pendingBytes, 0, frame, 0, frame.length);
                parseFrame(provider, frame);
                // Keeps the lone FF so that, joined with this packet's leading FE, the next frame
                // starts with a full header.
                pendingBytes = new byte[]{headerStart};
            }
            if (splitIndex == -1) {
                int oldLength = pendingBytes.length;
                pendingBytes = Arrays.copyOf(pendingBytes, pendingBytes.length + buffer.length);
                System.arraycopy(buffer, 0, pendingBytes, oldLength, buffer.length);
                return;
            } else if (splitIndex == 0) {
                parseFrame(provider, Arrays.copyOf(pendingBytes, pendingBytes.length));
            } else {
                byte[] frame = Arrays.copyOf(pendingBytes, pendingBytes.length + splitIndex);
                System.arraycopy(buffer, 0, frame, pendingBytes.length, splitIndex);
                parseFrame(provider, frame);
            }
        }

        if (splitIndex == -1) {
            return;
        }

        int chunkStart = splitIndex;
        // Steps from header to header by the length byte at offset 2; each frame spans length + 2
        // bytes, so a length byte of 0x0A gives a 12-byte frame. A frame that would end exactly at
        // the packet's end also stops the loop and stays in pendingBytes until the next header
        // arrives.
        while (chunkStart + 2 < buffer.length) {
            int length = buffer[chunkStart + 2] & 0xff;
            if (chunkStart + length + 2 >= buffer.length) break;
            int totalLength = length + 2;
            byte[] frame = new byte[totalLength];
            System.arraycopy(buffer, chunkStart, frame, 0, frame.length);
            parseFrame(provider, frame);
            chunkStart = chunkStart + length + 2;
        }
        pendingBytes = new byte[buffer.length - chunkStart];
        System.arraycopy(buffer, chunkStart, pendingBytes, 0, pendingBytes.length);
    }

    private void parseFrame(@NonNull DataProvider provider, byte[] frame) {
        if (frame.length < 3) return;
        if (frame[0] != headerStart || frame[1] != headerSecond) return;
        int length = frame[2] & 0xff;
        if (length + 2 < frame.length) {
            frame = Arrays.copyOf(frame, length + 2);
        }
        if (frame.length < 6) return;

        // In a waveform frame, up to 10 sample pairs start at offset 6: the low 7 bits of each
        // even byte and the low 4 bits of each odd byte. A short frame ends the loop and leaves
        // the remaining samples zero.
        if (frame[5] == waveType) {
            byte[] ry1 = new byte[10];
            byte[] ry2 = new byte[10];
            for (int i = 0; i < ry1.length; i++) {
                try {
                    ry1[i] = (byte) (frame[6 + i * 2] & 0X7F);
                    ry2[i] = (byte) (frame[6 + i * 2 + 1] & 0X0F);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    break;
                }
            }
            provider.notifyBloodOxygenRaw(ry1, ry2);
            waveforms.add(ry1);
            frames.add(frame);
        } else if (frame[5] == summaryType && frame.length > 12 && !frames.isEmpty()) {
            buildResult(provider, frame);
            frames.clear();
            waveforms.clear();
        }
    }

    private void buildResult(DataProvider provider, byte[] frame) {
        BloodOxygenData data = new BloodOxygenData();
        data.setBloodOxygen((byte) (frame[8] & 0X7F));
        byte pi1 = (byte) (frame[11] & 0XFF);
        // PI is an integer part clamped to 0..20 plus a hundredths part clamped to 0..100, so
        // bytes 3 and 45 give 3.45.
        if (pi1 > 20) pi1 = 20;
        else if (pi1 < 0) pi1 = 0;
        byte pi2 = (byte) (frame[12] & 0XFF);
        if (pi2 > 100) pi2 = 100;
        else if (pi2 < 0) pi2 = 0;
        data.setPi(pi1 + (pi2 / 100.0f));
        // Bit 6 of the newest waveform frame's last byte picks the mask for byte 7: 0xFF when set,
        // 0x7F when clear.
        byte last = frames.get(frames.size() - 1)[frames.get(frames.size() - 1).length - 1];
        byte pr = (byte) (frame[7] & (((last >> 6) & 0x01) << 7) + 0X7F);
        data.setPulseRate(pr);
        // The 50-byte wave is always five 10-byte blocks. Missing blocks are zeros if no waveform
        // arrived, or copies of the last one; blocks past the fifth are not used.
        if (waveforms.size() < 5) {
            if (waveforms.isEmpty()) {
                for (int i = 0; i < 5; i++) {
                    waveforms.add(new byte[10]);
                }
            } else {
                byte[] waveform = waveforms.get(waveforms.size() - 1);
                int size = 5 - waveforms.size();
                for (int i = 0; i < size; i++) {
                    waveforms.add(waveform);
                }
            }
        }
        byte[] wave = new byte[50];
        for (int i = 0; i < 5; i++) {
            System.arraycopy(waveforms.get(i), 0, wave, i * 10, 10);
        }
        data.setData(wave);
        provider.notifyBloodOxygenData(data);
    }

    @Override
    public byte[] getRecordData(DataProvider provider) {
        return new byte[0];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the Parcel constructor's order: pending bytes, then frames, then waveforms.
        dest.writeByteArray(pendingBytes);
        dest.writeList(frames);
        dest.writeList(waveforms);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BloodOxygenConverter> CREATOR = new Parcelable.Creator<BloodOxygenConverter>() {
        @Override
        public BloodOxygenConverter createFromParcel(Parcel in) {
            return new BloodOxygenConverter(in);
        }

        @Override
        public BloodOxygenConverter[] newArray(int size) {
            return new BloodOxygenConverter[size];
        }
    };
}
