/*
 * Feeds raw packets to the blood oxygen, blood pressure, blood sugar and body-fat converters and
 * checks what reaches their listeners. Each test puts one listener on the shared DataProvider, and
 * that listener appends every callback, as a string or a data object, to results, so one list
 * shows both order and content. Malformed packets sit between valid ones: wrong header, too short,
 * unknown type, or a repeat. The expected lists show that these add nothing or only an error
 * entry.
 */
package com.torvovik.device;

import com.torvovik.device.callback.BloodOxygenListener;
import com.torvovik.device.callback.BloodPressureListener;
import com.torvovik.device.callback.BloodSugarListener;
import com.torvovik.device.callback.BodyFatScaleListener;
import com.torvovik.device.data.BloodOxygenData;
import com.torvovik.device.data.BloodPressureData;
import com.torvovik.device.data.BloodPressureError;
import com.torvovik.device.data.BloodSugarData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MeasurementConvertersTest {

    private final DataProvider provider = new DataProvider();
    /**
     * Holds every callback of the current test in arrival order; JUnit gives each test a new
     * instance, so the list starts empty.
     */
    private final List<Object> results = new ArrayList<>();

    /**
     * Writes ints as bytes, keeping the low 8 bits, so header bytes such as 0xFF can be written
     * without casts.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }

    /** FF FE frame: LEN = payload length + 4, type at [5]. */
    private static byte[] oximeterFrame(int type, int... payload) {
        // Six header bytes come first: FF FE, LEN at [2], two zero bytes at [3] and [4], and the
        // type at [5]. The payload follows.
        int[] frame = new int[6 + payload.length];
        frame[0] = 0xFF;
        frame[1] = 0xFE;
        // For the 20-byte wave payload, LEN is 24 and the whole frame is 26 bytes.
        frame[2] = payload.length + 4;
        frame[5] = type;
        System.arraycopy(payload, 0, frame, 6, payload.length);
        return bytes(frame);
    }

    @Test
    public void bloodOxygenWaveFramesThenResultAcrossSplitPackets() {
        provider.setBloodOxygenListener(new BloodOxygenListener() {
            @Override
            public void onBloodOxygenDataChanged(byte[] spo2Wave, byte[] mp) {
                results.add(Arrays.asList(spo2Wave, mp));
            }

            @Override
            public void onBloodOxygenDataChanged(BloodOxygenData data) {
                results.add(data);
            }
        });
        BloodOxygenConverter converter = new BloodOxygenConverter();
        int[] pairs = new int[20];
        // Pair i reads back as wave value 50 + i and second value i once the flagged bits are
        // dropped.
        for (int i = 0; i < 10; i++) {
            pairs[2 * i] = 0x80 | (50 + i);   // high bit dropped
            pairs[2 * i + 1] = 0xF0 | i;      // high nibble dropped
        }
        pairs[19] = 0x40 | 9;                  // bit 6 of the last wave byte is bit 7 of the pulse rate
        byte[] wave = oximeterFrame(0x96, pairs);
        // SpO2 [8], PR [7] (bit 7 kept only with that wave bit), PI [11].[12]
        byte[] result = oximeterFrame(0x95, 0, 0x85, 0x80 | 97, 0, 0, 3, 45, 0);
        // the wave frame split over two packets; each frame is parsed when the next FF FE arrives
        converter.convert(provider, Arrays.copyOf(wave, 10), 1, true);
        converter.convert(provider, Arrays.copyOfRange(wave, 10, wave.length), 1, true);
        // Payload index 0 lands at [6]. So 0x85 sits at [7] and is read as pulse rate 133, because
        // the last wave byte had bit 6 set. 0x80 | 97 at [8] is SpO2 97 with its high bit dropped,
        // and 3 at [11] with 45 at [12] give PI 3.45.
        converter.convert(provider, result, 1, true);
        // A bare header with nothing after it, there only so the result frame before it gets
        // parsed.
        converter.convert(provider, bytes(0xFF, 0xFE), 1, true);

        // The wave frame gives one callback carrying both arrays; the result frame gives one
        // BloodOxygenData.
        assertEquals(2, results.size());
        @SuppressWarnings("unchecked") List<byte[]> waves = (List<byte[]>) results.get(0);
        assertArrayEquals(bytes(50, 51, 52, 53, 54, 55, 56, 57, 58, 59), waves.get(0));
        assertArrayEquals(bytes(0, 1, 2, 3, 4, 5, 6, 7, 8, 9), waves.get(1));
        BloodOxygenData data = (BloodOxygenData) results.get(1);
        assertEquals(97, data.getBloodOxygen());
        assertEquals(0x85, data.getPulseRate());
        assertEquals(3.45f, data.getPi(), 0.001f);
        // one wave frame, repeated to 5 waveforms
        assertEquals(50, data.getData().length);
        // 50 = 10 wave bytes x 5 copies; index 40 starts the fifth copy, so it equals the first
        // wave byte.
        assertEquals(waves.get(0)[0], data.getData()[40]);

        // the summary's header split over two packets, the next wave frame later in the second
        results.clear();
        // The wave frame plus 0xFF, the first byte of the result frame that follows.
        byte[] waveAndFirstHeaderByte = Arrays.copyOf(wave, wave.length + 1);
        waveAndFirstHeaderByte[wave.length] = (byte) 0xFF;
        // The result from 0xFE on, then a whole wave frame. copyOfRange pads with zeros past the
        // end, and the arraycopy fills that tail with the wave.
        byte[] restOfResultAndWave = Arrays.copyOfRange(result, 1, result.length + wave.length);
        System.arraycopy(wave, 0, restOfResultAndWave, result.length - 1, wave.length);
        converter.convert(provider, Arrays.copyOf(waveAndFirstHeaderByte, 10), 1, true);
        converter.convert(provider, Arrays.copyOfRange(waveAndFirstHeaderByte, 10, waveAndFirstHeaderByte.length), 1, true);
        converter.convert(provider, restOfResultAndWave, 1, true);
        // The wave and the result come back; the trailing wave frame has no header after it yet,
        // so it is not parsed.
        assertEquals(2, results.size());
        assertEquals(97, ((BloodOxygenData) results.get(1)).getBloodOxygen());
    }

    @Test
    public void bloodPressureMessages() {
        provider.setBloodPressureListener(new BloodPressureListener() {
            @Override public void onDeviceReady() { results.add("ready"); }
            @Override public void onDeviceRequestStart() { results.add("request start"); }
            @Override public void onDeviceStart() { results.add("start"); }
            @Override public void onBloodPressureChanged(int cuffPressure, int cuffStatus) { results.add("cuff " + cuffPressure + "/" + cuffStatus); }
            @Override public void onBloodPressureResult(BloodPressureData data) { results.add(data); }
            @Override public void onError(BloodPressureError error) { results.add("error " + error.getCode()); }
            @Override public void onDeviceStop() { results.add("stop"); }
        });
        BloodPressureConverter converter = new BloodPressureConverter();
        // FF FA header, LEN at [2], message type at [5]; 0x50, 0x51 and 0x52 give ready, start and
        // stop, in that order.
        converter.convert(provider, bytes(0xFF, 0xFA, 4, 0, 0, 0x50), 1, true);
        converter.convert(provider, bytes(0xFF, 0xFA, 4, 0, 0, 0x51), 1, true);
        converter.convert(provider, bytes(0xFF, 0xFA, 4, 0, 0, 0x52), 1, true);
        // Cuff pressure comes from [6] and [7] big-endian, 0x0102 = 258, and the status 3 from
        // [8].
        converter.convert(provider, bytes(0xFF, 0xFA, 8, 0, 0, 0x54, 0x01, 0x02, 3, 0), 1, true);
        // One byte short of the frame above, so it is dropped.
        converter.convert(provider, bytes(0xFF, 0xFA, 8, 0, 0, 0x54, 0x01, 0x02, 3), 1, true);   // too short
        // Type 0x53 behind the wrong header adds nothing; the same type later, with the right
        // header, gives request start.
        converter.convert(provider, bytes(0xFF, 0xFB, 4, 0, 0, 0x53), 1, true);                  // wrong header
        // Result: systolic 0, 135 and diastolic 0, 88 as big-endian pairs, and heart rate 0xB4 =
        // 180.
        converter.convert(provider, bytes(0xFF, 0xFA, 10, 0, 0, 0x55, 0, 135, 0, 88, 0xB4, 0), 1, true);
        // An error with code 0xE1 = 225.
        converter.convert(provider, bytes(0xFF, 0xFA, 5, 0, 0, 0x56, 0xE1), 1, true);
        converter.convert(provider, bytes(0xFF, 0xFA, 4, 0, 0, 0x53), 1, true);

        assertEquals(Arrays.asList("ready", "start", "stop", "cuff 258/3"), results.subList(0, 4));
        BloodPressureData data = (BloodPressureData) results.get(4);
        assertEquals(135, data.getSystolic());
        assertEquals(88, data.getDiastolic());
        assertEquals(180, data.getHr());
        assertEquals(Arrays.asList("error 225", "request start"), results.subList(5, 7));
        // The record is the five result bytes, [6] to [10], of the 0x55 frame.
        assertArrayEquals(bytes(0, 135, 0, 88, 180), converter.getRecordData(provider));
    }

    @Test
    public void bloodSugarFirstReadingOnlyAndErrors() {
        provider.setBloodSugarListener(new BloodSugarListener() {
            @Override public void onSuccess(BloodSugarData data) { results.add(data); }
            @Override public void onError(int code) { results.add("error " + code); }
        });
        BloodSugarConverter converter = new BloodSugarConverter();
        // A '$PCL' header with the type letter at [4]. The date-time bytes sit at [12]..[16], and
        // the value at [17]..[18] is little-endian, 0x0164 = 356.
        byte[] uricAcid = bytes('$', 'P', 'C', 'L', 'Q', 0, 0, 0, 0, 0, 0, 0, 23, 11, 14, 9, 30, 0x64, 0x01, 0);
        // The 7 at [6] is the code the expected error reports.
        converter.convert(provider, bytes('$', 'P', 'C', 'L', 'x', 0, 7, 0, 0, 0), 1, true);   // unknown type
        // 19 bytes, one short of a full reading, so nothing is reported.
        converter.convert(provider, Arrays.copyOf(uricAcid, 19), 1, true);                     // too short for a reading
        converter.convert(provider, uricAcid, 1, true);
        // The repeat is ignored, so results holds one error and one reading.
        converter.convert(provider, uricAcid, 1, true);                                         // only the first counts

        assertEquals(2, results.size());
        assertEquals("error 7", results.get(0));
        BloodSugarData data = (BloodSugarData) results.get(1);
        // The type letter 'Q' is expected back as type 2.
        assertEquals(2, data.getType());
        // The month is expected one lower than its byte, 11, and the one-byte year comes back as a
        // four-digit year.
        assertEquals(Arrays.asList(2023, 10, 14, 9, 30, 356),
                Arrays.asList(data.getYear(), data.getMonth(), data.getDay(), data.getHour(), data.getMinute(), data.getValue()));
    }

    @Test
    public void bodyFatScaleCheckingThenResult() {
        provider.setBodyFatScaleListener(new BodyFatScaleListener() {
            @Override public void onChecking() { results.add("checking"); }
            @Override public void onResult(float result) { results.add(result); }
        });
        BodyFatScaleConverter converter = new BodyFatScaleConverter();
        // Type 0x66 with zero weight bytes reports checking.
        converter.convert(provider, bytes(0xFF, 0xFE, 0, 0, 0, 0x66, 0, 0), 1, true);
        // Dropped, so nothing is added between the two valid frames.
        converter.convert(provider, bytes(0x00, 0x00, 0, 0, 0, 0x66, 0, 0), 1, true);          // both header bytes wrong
        // The integer part 65 at [6] and the tenths 5 at [7] give 65.5.
        converter.convert(provider, bytes(0xFF, 0xFE, 0, 0, 0, 0x66, 65, 5, 0, 0), 1, true);
        assertEquals(Arrays.<Object>asList("checking", 65.5f), results);
    }
}
