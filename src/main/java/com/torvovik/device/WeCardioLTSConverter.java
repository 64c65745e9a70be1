/*
 * Turns notified packets from the three-channel recorder into data held by a DataProvider, then
 * assembles them into one interleaved record. Phase-one packets carry a two-byte index and 18
 * payload bytes, stored by index and decoded into six samples. Phase-two packets are stored only
 * from the one with index 0 onward, with progress measured against the phase-one count. Offline
 * packets are joined into one buffer that is reported when the end marker arrives. getRecordData
 * pairs each stored phase-one frame with two phase-two frames and caches the result in the
 * provider.
 */
package com.torvovik.device;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.torvovik.util.ByteUtils;

import java.util.Arrays;

class WeCardioLTSConverter implements IConverter {

    /**
     * Set by the first phase-two packet with index 0; until then phase-two packets are dropped.
     */
    private boolean streamStarted;
    private final byte[] endMarker = {};
    /**
     * Once set, every non-offline packet is ignored; offline packets are still handled.
     */
    private boolean finished;
    /**
     * Counts stored phase-two packets, including the index-0 one, for the progress ratio.
     */
    private int frameIndex;
    private boolean receivingOffline;
    private float progress;
    /**
     * Grows by 18 bytes per offline frame; at the end marker it is handed to the provider and then
     * cleared.
     */
    private byte[] pendingBytes;
    /**
     * Number of bytes skipped at the front of each offline frame.
     */
    private final int headerSize = 2;
    /**
     * Number of phase-one frames stored when the phase-two stream began; the stream is expected to
     * bring twice that many packets.
     */
    private int sectionCount;

    public WeCardioLTSConverter() {
    }

    @Override
    public void convert(@NonNull DataProvider provider, @NonNull byte[] originBytes, int dataPhase, boolean keepData) {
        // Offline packets are checked first, so they are handled even after finished has been set.
        if (dataPhase == WeCardioLTS.PHASE_OFFLINE) {
            handleOfflineFrame(provider, originBytes);
            return;
        }

        if (finished) {
            return;
        }

        if (originBytes.length == 10 && Arrays.equals(originBytes, endMarker)) {
            finished = true;
            provider.notifyDataPartTwoEnd(true);
            return;
        }

        // Arrays.copyOf pads short packets with zeros up to 20 bytes, so the fixed 2 + 18 byte
        // parsing never reads past the end; extra bytes in a longer packet are ignored.
        if (originBytes.length < 20) {
            originBytes = Arrays.copyOf(originBytes, 20);
        }

        if (dataPhase == WeCardioLTS.PHASE_FIRST) {
            handleRealtimeFrame(provider, originBytes);
        } else if (dataPhase == WeCardioLTS.PHASE_SECOND) {
            handleStreamFrame(provider, originBytes);
        }
    }

    private void handleOfflineFrame(DataProvider provider, byte[] originBytes) {
        // A single-byte packet is the offline record count; the byte is passed as it is, so it is
        // signed.
        if (originBytes.length == 1) {
            provider.notifyOfflineNumber(originBytes[0]);
            return;
        }

        if (originBytes.length == 10 && Arrays.equals(originBytes, endMarker)) {
            receivingOffline = false;
            progress = 0;
            // If no frame arrived since the last end, nothing is reported, but the state is still
            // reset.
            if (pendingBytes != null) {
                provider.notifyOfflineEcgEnd(System.currentTimeMillis(), pendingBytes);
            }
            pendingBytes = null;
            return;
        }

        if (originBytes.length < 20) {
            originBytes = Arrays.copyOf(originBytes, 20);
        }

        // The first data frame after an end, or at the very start, opens a new record and reports
        // its start.
        if (!receivingOffline) {
            receivingOffline = true;
            provider.notifyOfflineEcgStart();
            pendingBytes = new byte[0];
        }

        // 由于第一字节和第二字节不算，实际是每条18个字节
        pendingBytes = Arrays.copyOf(pendingBytes, pendingBytes.length + 18);
        // Copies bytes 2..19 into the newly added last 18 bytes; the third frame, for example,
        // fills positions 36..53.
        System.arraycopy(originBytes, headerSize, pendingBytes, pendingBytes.length - 18, 18);

        // Adds 0.00625 per frame, so 160 frames bring progress to 1.0.
        progress += 0.00625f;
        provider.notifyOfflineEcgProgress(progress);

    }

    private void handleRealtimeFrame(DataProvider provider, byte[] originBytes) {
        // Bytes 0 and 1 give the frame index and bytes 2..19 the payload.
        int index = ByteUtils.bytesToShortBE(originBytes[0], originBytes[1]);
        byte[] needBytes = new byte[18];
        System.arraycopy(originBytes, 2, needBytes, 0, needBytes.length);

        provider.putKeyedBytes(index, needBytes, WeCardioLTS.PHASE_FIRST);
        // The raw 18 bytes are kept for getRecordData, and the six decoded values go to the
        // provider as points.
        provider.addPoints(decode24BitSamples(needBytes), WeCardioLTS.PHASE_FIRST);
    }

    private void handleStreamFrame(DataProvider provider, byte[] originBytes) {
        int index = ByteUtils.bytesToShortBE(originBytes[0], originBytes[1]);
        byte[] needBytes = new byte[18];
        System.arraycopy(originBytes, 2, needBytes, 0, needBytes.length);

        if (streamStarted) {
            provider.putKeyedBytes(index, needBytes, WeCardioLTS.PHASE_SECOND);

            frameIndex++;
            // Progress is frameIndex / (2 * sectionCount): with 100 phase-one frames, the packet
            // that brings frameIndex to 50 reports 50/200 = 0.25.
            provider.notifyDataPartTwoProgress(frameIndex * 1f / (sectionCount * 2));

        } else if (index == 0) {
            streamStarted = true;
            provider.notifyDataPartTwoStart();

            provider.putKeyedBytes(index, needBytes, WeCardioLTS.PHASE_SECOND);

            // Read from the phase-one map size at this moment, so phase-one frames stored later do
            // not change the expected length.
            sectionCount = provider.getKeyedBytes().get(WeCardioLTS.PHASE_FIRST).size();
            frameIndex++;
        }
    }

    /**
     * Splits 18 bytes into six 3-byte groups; sample 2, for example, uses bytes 6, 7 and 8.
     */
    public int[] decode24BitSamples(byte[] data) {
        int[] result = new int[6];
        for (int i = 0; i < result.length; i++) {
            result[i] = ByteUtils.bytesToInt24BE(data[i * 3], data[i * 3 + 1], data[i * 3 + 2]);
        }
        return result;
    }

    @Override
    public byte[] getRecordData(DataProvider provider) {
        // The record is built only when the provider has no raw data yet; later calls return the
        // cached array.
        if (provider.getRawData() == null) {
            SparseArray<byte[]> sa16 = provider.getKeyedBytes().get(WeCardioLTS.PHASE_FIRST);
            SparseArray<byte[]> sa24 = provider.getKeyedBytes().get(WeCardioLTS.PHASE_SECOND);

            boolean experiment = ExperimentUtils.isStraightForLTS(sa24);

            // Each output frame needs one phase-one and two phase-two frames; the 20 highest-keyed
            // frames are left out, and the count is clamped at zero. For example, 500 phase-one
            // and 960 phase-two frames give min(500, 480) - 20 = 460 frames of 54 bytes.
            int allCount = Math.min(sa16.size(), sa24.size() / 2);
            allCount = allCount - 20;
            allCount = allCount < 0 ? 0 : allCount;
            byte[] all = new byte[allCount * 6 * 3 * 3];

            byte[] singleBytes;

            for (int i = 0; i < allCount; i++) {
                // keyAt visits keys in ascending order, and the same key selects the phase-two
                // frames at index and index + 1.
                int index = sa16.keyAt(i);

                // A missing frame is replaced by the nearest earlier one, or by zeros
                byte[] originBytes_first = sa16.get(index);
                if (originBytes_first == null) {
                    for (int k = index; ; k--) {
                        if (k < 0) {
                            originBytes_first = ByteUtils.resize(18, null);
                            break;
                        } else {
                            byte[] temp = sa16.get(k);
                            if (temp != null) {
                                originBytes_first = temp;
                                break;
                            }
                        }
                    }
                }


                // Stepping back by 2 keeps the same parity as index, so a gap is filled from an
                // earlier frame of the same parity.
                byte[] originBytes_second = sa24.get(index);
                if (originBytes_second == null) {
                    for (int k = index; ; k = k - 2) {
                        if (k < 0) {
                            originBytes_second = ByteUtils.resize(18, null);
                            break;
                        } else {
                            byte[] temp = sa24.get(k);
                            if (temp != null) {
                                originBytes_second = temp;
                                break;
                            }
                        }
                    }
                }

                byte[] originBytes_third = sa24.get(index + 1);
                if (originBytes_third == null) {
                    // This search starts at k = index and reads k + 1, so it tries index + 1,
                    // index - 1, index - 3 and so on.
                    for (int k = index; ; k = k - 2) {
                        if (k < 0) {
                            originBytes_third = ByteUtils.resize(18, null);
                            break;
                        } else {
                            byte[] temp = sa24.get(k + 1);
                            if (temp != null) {
                                originBytes_third = temp;
                                break;
                            }
                        }
                    }
                }
                // The 54 bytes form six 9-byte groups. Group g holds phase-one sample g, then two
                // 3-byte samples from the second frame when g < 3, or from the third frame when g
                // >= 3, at offset (g mod 3) * 6. Group 4, for example, takes phase-one bytes
                // 12..14 and third-frame bytes 6..11.
                singleBytes = new byte[54];
                int _24index = 0;
                for (int o = 0; o < singleBytes.length; o = o + 9) {


                    singleBytes[o] = originBytes_first[_24index * 3 + 0];
                    singleBytes[o + 1] = originBytes_first[_24index * 3 + 1];
                    singleBytes[o + 2] = originBytes_first[_24index * 3 + 2];

                    if (_24index < 3) {
                        singleBytes[o + 3] = originBytes_second[_24index * 6 + 0];
                        singleBytes[o + 4] = originBytes_second[_24index * 6 + 1];
                        singleBytes[o + 5] = originBytes_second[_24index * 6 + 2];

                        // When ExperimentUtils.isEXPERIMENT() and the isStraightForLTS result are
                        // both true, the first 3-byte sample of the pair is written twice and the
                        // second is skipped.
                        if (ExperimentUtils.isEXPERIMENT() && experiment) {
                            singleBytes[o + 6] = originBytes_second[_24index * 6 + 0];
                            singleBytes[o + 7] = originBytes_second[_24index * 6 + 1];
                            singleBytes[o + 8] = originBytes_second[_24index * 6 + 2];
                        } else {
                            singleBytes[o + 6] = originBytes_second[_24index * 6 + 3];
                            singleBytes[o + 7] = originBytes_second[_24index * 6 + 4];
                            singleBytes[o + 8] = originBytes_second[_24index * 6 + 5];
                        }
                    } else {
                        singleBytes[o + 3] = originBytes_third[(_24index - 3) * 6 + 0];
                        singleBytes[o + 4] = originBytes_third[(_24index - 3) * 6 + 1];
                        singleBytes[o + 5] = originBytes_third[(_24index - 3) * 6 + 2];
                        if (ExperimentUtils.isEXPERIMENT() && experiment) {
                            singleBytes[o + 6] = originBytes_third[(_24index - 3) * 6 + 0];
                            singleBytes[o + 7] = originBytes_third[(_24index - 3) * 6 + 1];
                            singleBytes[o + 8] = originBytes_third[(_24index - 3) * 6 + 2];
                        } else {
                            singleBytes[o + 6] = originBytes_third[(_24index - 3) * 6 + 3];
                            singleBytes[o + 7] = originBytes_third[(_24index - 3) * 6 + 4];
                            singleBytes[o + 8] = originBytes_third[(_24index - 3) * 6 + 5];
                        }
                    }

                    _24index++;
                }

                // Frame i fills output bytes i*54 through i*54+53.
                System.arraycopy(singleBytes, 0, all, i * singleBytes.length, singleBytes.length);
            }
            provider.setRawData(all);
        }
        return provider.getRawData();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these five fields are parcelled, in the order the Parcel constructor reads them; a
        // restored instance starts with progress 0 and pendingBytes null.
        dest.writeByte(this.streamStarted ? (byte) 1 : (byte) 0);
        dest.writeByte(this.finished ? (byte) 1 : (byte) 0);
        dest.writeByte(this.receivingOffline ? (byte) 1 : (byte) 0);
        dest.writeInt(this.sectionCount);
        dest.writeInt(this.frameIndex);
    }

    protected WeCardioLTSConverter(Parcel in) {
        this.streamStarted = in.readByte() != 0;
        this.finished = in.readByte() != 0;
        this.receivingOffline = in.readByte() != 0;
        this.sectionCount = in.readInt();
        this.frameIndex = in.readInt();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<WeCardioLTSConverter> CREATOR = new Parcelable.Creator<WeCardioLTSConverter>() {
        @Override
        public WeCardioLTSConverter createFromParcel(Parcel source) {
            return new WeCardioLTSConverter(source);
        }

        @Override
        public WeCardioLTSConverter[] newArray(int size) {
            return new WeCardioLTSConverter[size];
        }
    };
}
