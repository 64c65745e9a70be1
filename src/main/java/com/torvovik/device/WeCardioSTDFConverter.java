/*
 * Decodes packets from WeCardioSTDF into a DataProvider. Live packets become little-endian 16-bit
 * samples. Offline packets are gathered into a buffer until an end marker arrives, then split into
 * a start time and a payload. buffer, receiving and progress carry the offline state across calls,
 * so one record's packets must arrive in order through the same instance, and that state is
 * parceled with it. getRecordData later joins the stored live packets into one cached array.
 */
package com.torvovik.device;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.torvovik.util.ByteUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

 class WeCardioSTDFConverter implements IConverter {

    public static final Parcelable.Creator<WeCardioSTDFConverter> CREATOR = new Parcelable.Creator<WeCardioSTDFConverter>() {
        @Override
        public WeCardioSTDFConverter createFromParcel(Parcel in) {
            return new WeCardioSTDFConverter(in);
        }

        @Override
        public WeCardioSTDFConverter[] newArray(int size) {
            return new WeCardioSTDFConverter[size];
        }
    };

    private float progress;
    private byte[] buffer;
    private boolean receiving;
    private final byte[] endMarker = {};
    private final int recordLength = 10;

    protected WeCardioSTDFConverter(Parcel in) {
        buffer = in.createByteArray();
        receiving = in.readByte() != 0;
        progress = in.readFloat();
    }

    public WeCardioSTDFConverter() {
    }

    @Override
    public void convert(@NonNull DataProvider provider, @NonNull byte[] data, int mode, boolean keepData) {
        // Raw packets are stored only when keepData is set, while decoded samples are always
        // passed on along with that flag.
        if (mode == WeCardioSTDF.MODE_DATA) {
            if (keepData) {
                provider.addRawPacket(data, WeCardioSTDF.MODE_DATA);
            }
            provider.addPointsAndNotify(toSamples(data), WeCardioSTDF.MODE_DATA, keepData);
        } else if (mode == WeCardioSTDF.MODE_OFFLINE) {
            parseChunk(provider, data);
        }
    }

    /**
     * A one-byte chunk is the record count and never enters the buffer, and a chunk equal to the
     * end marker closes the record. Any other chunk is appended, opening a new record first if
     * none is in progress.
     */
    private void parseChunk(DataProvider provider, byte[] chunk) {
        if (chunk.length == 1) {
            provider.notifyOfflineNumber(chunk[0]);
            return;
        }
        if (chunk.length == recordLength && Arrays.equals(chunk, endMarker)) {
            receiving = false;
            progress = 0f;
            if (buffer == null) {
                return;
            }
            // A buffer under 12 bytes is too short to hold both six-byte fields, so all of it goes
            // out stamped with the phone's current time.
            if (buffer.length < 12) {
                provider.notifyOfflineEcgEnd(System.currentTimeMillis(), buffer);
                buffer = null;
                return;
            }
            // the first 6 bytes hold the record's start time, the last 6 are skipped
            byte[] data = new byte[buffer.length - 12];
            // For example, a 40-byte buffer gives a 28-byte payload copied from offset 6, and
            // bytes 34-39 are dropped.
            System.arraycopy(buffer, 6, data, 0, data.length);
            provider.notifyOfflineEcgEnd(parseTimestamp(Arrays.copyOf(buffer, 6)), data);
            buffer = null;
            return;
        }
        if (!receiving) {
            receiving = true;
            provider.notifyOfflineEcgStart();
            buffer = new byte[0];
        }
        // Appends the chunk at the old end: a 20-byte buffer plus a 20-byte chunk gives 40 bytes,
        // with the chunk at 20-39.
        buffer = Arrays.copyOf(buffer, buffer.length + chunk.length);
        System.arraycopy(chunk, 0, buffer, buffer.length - chunk.length, chunk.length);
        progress += 0.05f;
        provider.notifyOfflineEcgProgress(progress);
    }

    /**
     * Uses the same six-field layout as the replies in getRtcTime, read in the default time zone
     * and keeping the current millisecond.
     */
    private long parseTimestamp(byte[] time) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2000 + time[0],
                time[1] - 1,
                time[2],
                time[3],
                time[4],
                time[5]);
        return calendar.getTimeInMillis();
    }

     /**
      * Builds the joined array once and caches it on the provider, so later calls return the cache
      * even if more packets were stored. Each packet gets a 20-byte slot: 3 packets give 60 bytes,
      * and a 16-byte packet leaves 4 zero bytes at the end of its slot. Returns null when no
      * packets were kept under MODE_DATA.
      */
     @Override
     public byte[] getRecordData(DataProvider provider) {
         if (provider.getRawData() == null) {
             List<byte[]> packets = provider.getPacketsByChannel().get(WeCardioSTDF.MODE_DATA);
             if (packets == null)
                 return null;
             byte[] data = new byte[packets.size() * 20];
             for (int i = 0; i < packets.size(); i++) {
                 byte[] packet = packets.get(i);
                 System.arraycopy(packet, 0, data, i * 20, packet.length);
             }
             provider.setRawData(data);
         }
         return provider.getRawData();
     }

     /**
      * Pairs bytes little-endian and drops an odd final byte, so both 20 and 21 bytes give 10
      * samples.
      */
     public int[] toSamples(byte[] bytes) {
        int[] samples = new int[bytes.length / 2];
        for (int i = 0; i < bytes.length / 2; i++) {
            samples[i] = ByteUtils.bytesToShortLE(bytes[i * 2], bytes[i * 2 + 1]);
        }
        return samples;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor; endMarker and recordLength are final and are not
     * written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(buffer);
        dest.writeByte(receiving ? (byte) 1 : 0);
        dest.writeFloat(progress);
    }
}
