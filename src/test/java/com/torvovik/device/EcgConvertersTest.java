/*
 * Exercises the ECG converters, which turn raw 20-byte notification packets into plotted points,
 * part-two and offline events, and a stored record. Each test shares one DataProvider whose point,
 * part-two and offline listeners all point at a single Recorder, so the order of arrival holds
 * across all three kinds of callback. Two helpers build the packet layouts the converters parse:
 * ten little-endian uint16 samples, or a big-endian 16-bit index followed by six big-endian 24-bit
 * values. JUnit builds a fresh instance for each test. The experiment flag, though, is set through
 * a static call, so it is reset after every test.
 */
package com.torvovik.device;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.torvovik.blecore.data.BleDevice;
import com.torvovik.device.callback.DataPartTwoListener;
import com.torvovik.device.callback.OfflineECGListener;
import com.torvovik.device.callback.OnAddPointListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric supplies the Android classes these tests touch, such as BluetoothAdapter and the
 * main Looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EcgConvertersTest {

    /** Collects every point and every part-two / offline event of one provider. */
    private static class Recorder implements OnAddPointListener, DataPartTwoListener, OfflineECGListener {
        /**
         * Points are stored as {value, channel} and events as strings, both in arrival order, so a
         * test can compare a whole sequence with one assertEquals.
         */
        final List<int[]> points = new ArrayList<>();
        final List<String> events = new ArrayList<>();

        @Override
        public void onAddPoint(int value, int channel) {
            points.add(new int[]{value, channel});
        }

        @Override
        public void onDataStart() {
            events.add("start");
        }

        @Override
        public void onDataProgress(float progress) {
            events.add("progress");
        }

        /**
         * The two end overloads record different strings. The boolean one, for part two, gives
         * "end true" or "end false". The timestamp one, for offline data, gives "offline end".
         */
        @Override
        public void onDataEnd(boolean success) {
            events.add("end " + success);
        }

        @Override
        public void onOfflineNumber(int number) {
            events.add("number " + number);
        }

        @Override
        public void onDataEnd(long timestamp, byte[] data) {
            events.add("offline end");
        }

        /**
         * Filters the points by channel and keeps their order; for points {2000,1}, {5000,2},
         * {2001,1}, values(1) gives [2000, 2001].
         */
        List<Integer> values(int channel) {
            List<Integer> result = new ArrayList<>();
            for (int[] p : points) {
                if (p[1] == channel) result.add(p[0]);
            }
            return result;
        }
    }

    private final DataProvider provider = new DataProvider();
    private final Recorder recorder = new Recorder();

    {
        // Runs before every test because JUnit makes a new instance per test method, so each test
        // starts with an empty Recorder bound to the provider.
        provider.setOnAddPointListener(recorder);
        provider.setDataPartTwoListener(recorder);
        provider.setOfflineECGListener(recorder);
    }

    @After
    public void restoreExperiment() {
        // Only the PLUS test turns the flag off; restoring true here keeps that static setting
        // from reaching later tests.
        ExperimentUtils.setEXPERIMENT(true);
    }

    /** 10 uint16 little-endian samples, first..first+9. */
    private static byte[] uint16Packet(int first) {
        // 20 bytes hold ten 2-byte samples.
        byte[] packet = new byte[20];
        for (int i = 0; i < 10; i++) {
            // Low byte first; for first = 0x1234, packet[0] = 0x34 and packet[1] = 0x12, and the
            // byte casts drop everything above 8 bits.
            packet[2 * i] = (byte) (first + i);
            packet[2 * i + 1] = (byte) ((first + i) >> 8);
        }
        return packet;
    }

    /** idx (big-endian) followed by six 24-bit big-endian values. */
    private static byte[] int24Packet(int index, int... values) {
        // 2 index bytes plus six 3-byte values fill the 20 bytes exactly; values needs at least
        // six entries or the loop throws.
        byte[] packet = new byte[20];
        packet[0] = (byte) (index >> 8);
        packet[1] = (byte) index;
        for (int i = 0; i < 6; i++) {
            // Most significant byte first; 100000 (0x0186A0) is written as 0x01, 0x86, 0xA0, and
            // bits above 24 are dropped.
            packet[2 + 3 * i] = (byte) (values[i] >> 16);
            packet[3 + 3 * i] = (byte) (values[i] >> 8);
            packet[4 + 3 * i] = (byte) values[i];
        }
        return packet;
    }

    /**
     * Consecutive integers starting at from; range(500, 20) is 500 through 519.
     */
    private static List<Integer> range(int from, int count) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < count; i++) list.add(from + i);
        return list;
    }

    @Test
    public void driverNamesMatchTheNamesTheDeviceIsChosenBy() {
        // create is expected to return an ECG device whose getName echoes each of these names.
        for (String name : new String[]{"SimpleBLE", "WeCardio STD", "WeCardio STDF", "WeCardio TTM", "WeCardio PLUS", "WeCardio LTS"}) {
            TorvovikDevice device = TorvovikDevice.create(name);
            assertEquals(name, device.getName());
            assertTrue(name, device.isEcgDevice());
        }
        // A name for a device that is not an ECG device.
        assertFalse(TorvovikDevice.create("MEDXING-SpO2").isEcgDevice());
        // The reported name can be shorter than the name passed in; here only the first word is
        // expected back.
        assertEquals("BeneCheck", TorvovikDevice.create("BeneCheck GU").getName());
    }

    @Test
    public void stdSamplesGoToChannelOneAndTheRecordOnlyWhenKept() {
        WeCardioSTDConverter converter = new WeCardioSTDConverter();
        byte[] first = uint16Packet(2000);
        // 0x1234 has a non-zero high byte, so the high byte of each sample is checked as well as
        // the low one.
        byte[] second = uint16Packet(0x1234);
        // Channel 1 with keep = true: the points go to channel 1 and the packet is added to this
        // provider's record.
        converter.convert(provider, first, 1, true);
        converter.convert(provider, second, 1, true);

        List<Integer> expected = range(2000, 10);
        expected.addAll(range(0x1234, 10));
        assertEquals(expected, recorder.values(1));
        // The record is the raw packets joined in order, 40 bytes: the first packet, then the
        // second.
        byte[] record = Arrays.copyOf(first, 40);
        System.arraycopy(second, 0, record, 20, 20);
        assertArrayEquals(record, converter.getRecordData(provider));

        // not kept: points still reach the listener, nothing is recorded
        DataProvider other = new DataProvider();
        // Same converter, new provider: the record belongs to the provider, so the earlier 40
        // bytes don't show up here.
        Recorder live = new Recorder();
        other.setOnAddPointListener(live);
        converter.convert(other, first, 1, false);
        assertEquals(range(2000, 10), live.values(1));
        // With nothing kept for this provider, the record is null rather than an empty array.
        assertNull(converter.getRecordData(other));
    }

    @Test
    public void stdfAndTtmRealtimeSamplesAndOfflineCountAndStart() {
        WeCardioSTDFConverter stdf = new WeCardioSTDFConverter();
        // In data mode each sample becomes a point on the MODE_DATA channel, and the packet goes
        // into the record.
        stdf.convert(provider, uint16Packet(3000), WeCardioSTDF.MODE_DATA, true);
        assertEquals(range(3000, 10), recorder.values(WeCardioSTDF.MODE_DATA));
        assertArrayEquals(uint16Packet(3000), stdf.getRecordData(provider));
        // A one-byte packet in offline mode is read as the offline count. The expected sequence is
        // that count, one start, then one progress for each of the two data packets that follow.
        stdf.convert(provider, new byte[]{3}, WeCardioSTDF.MODE_OFFLINE, true);
        stdf.convert(provider, uint16Packet(1), WeCardioSTDF.MODE_OFFLINE, true);
        stdf.convert(provider, uint16Packet(11), WeCardioSTDF.MODE_OFFLINE, true);
        assertEquals(Arrays.asList("number 3", "start", "progress", "progress"), recorder.events);

        // The TTM converter gets its own provider and Recorder, with no part-two listener, so its
        // events don't mix with the STDF ones.
        DataProvider ttmProvider = new DataProvider();
        Recorder ttmRecorder = new Recorder();
        ttmProvider.setOnAddPointListener(ttmRecorder);
        ttmProvider.setOfflineECGListener(ttmRecorder);
        WeCardioTTMConverter ttm = new WeCardioTTMConverter();
        ttm.convert(ttmProvider, uint16Packet(500), WeCardioTTM.TYPE_REALTIME, true);
        ttm.convert(ttmProvider, uint16Packet(510), WeCardioTTM.TYPE_REALTIME, true);
        // Two packets give 20 points, 500 through 519, on the realtime channel, and a 40-byte
        // record.
        assertEquals(range(500, 20), ttmRecorder.values(WeCardioTTM.TYPE_REALTIME));
        assertEquals(40, ttm.getRecordData(ttmProvider).length);
        // A count of 2, then one offline data packet: the count, a start and one progress.
        ttm.convert(ttmProvider, new byte[]{2}, WeCardioTTM.TYPE_OFFLINE, true);
        ttm.convert(ttmProvider, uint16Packet(0), WeCardioTTM.TYPE_OFFLINE, true);
        assertEquals(Arrays.asList("number 2", "start", "progress"), ttmRecorder.events);
    }

    @Test
    public void plusPartOneThenPartTwoBuildsNineByteFrames() {
        WeCardioPLUSConverter converter = new WeCardioPLUSConverter();
        // part one: 40 packets, 3 x (CH1, CH2) each; CH2 is a flat line
        for (int n = 0; n < 40; n++) {
            // Packet n carries CH1 values 1000+n, 2000+n and 3000+n, alternating with CH2 fixed at
            // 5000, so forty packets give 120 points on channel 1.
            converter.convert(provider, int24Packet(n, 1000 + n, 5000, 2000 + n, 5000, 3000 + n, 5000), WeCardioPLUS.DATA_PART_ONE, true);
        }
        assertEquals(120, recorder.values(1).size());
        assertEquals(Arrays.asList(1000, 2000, 3000), recorder.values(1).subList(0, 3));
        assertEquals(Arrays.asList(5000, 5000, 5000), recorder.values(2).subList(0, 3));

        // part two starts only at an index below the last part-one index
        converter.convert(provider, int24Packet(60, 1, 2, 3, 4, 5, 6), WeCardioPLUS.DATA_PART_TWO, true);
        // Index 60 is above the last part-one index, 39, so this packet is dropped and no start is
        // sent.
        assertTrue(recorder.events.isEmpty());
        // 6 CH3 samples a packet; it ends once |120 - 6n| <= 50, i.e. after 12 packets
        for (int n = 0; n < 12; n++) {
            // Twelve packets give 72 CH3 samples; |120 - 72| = 48 is within 50, so the twelfth
            // packet ends part two.
            converter.convert(provider, int24Packet(n, 7000, 7001, 7002, 7003, 7004, 7005), WeCardioPLUS.DATA_PART_TWO, true);
        }
        assertEquals("start", recorder.events.get(0));
        assertEquals("end true", recorder.events.get(recorder.events.size() - 1));
        // Start, end, and twelve events between them for the twelve packets.
        assertEquals(14, recorder.events.size());

        // The flag is off here, so the first record keeps the received CH3.
        ExperimentUtils.setEXPERIMENT(false);
        byte[] record = converter.getRecordData(provider);
        // The record has as many 9-byte frames as there are CH3 samples, 72, rather than the 120
        // part-one samples.
        assertEquals(72 * 9, record.length);
        // Bytes 2..10 of a helper packet are its first three 24-bit values, so the expected first
        // frame is CH1 1000, CH2 5000, CH3 7000, big-endian. The trailing zeros only fill the
        // helper's six slots.
        assertArrayEquals(Arrays.copyOfRange(int24Packet(0, 1000, 5000, 7000, 0, 0, 0), 2, 11), Arrays.copyOf(record, 9));

        // with the straight-line check on, the flat CH2 replaces CH3
        provider.setRawData(null);
        ExperimentUtils.setEXPERIMENT(true);
        record = converter.getRecordData(provider);
        // Same frame as before, but with CH2's 5000 also in the CH3 slot.
        assertArrayEquals(Arrays.copyOfRange(int24Packet(0, 1000, 5000, 5000, 0, 0, 0), 2, 11), Arrays.copyOf(record, 9));
    }

    /** A part-two request that can't be written (the link is down) ends part two as failed. */
    @Test
    public void partTwoRequestThatFailsToWriteEndsPartTwo() {
        // The two models that have a part two.
        for (String name : new String[]{"WeCardio PLUS", "WeCardio LTS"}) {
            // A remote device made by Robolectric's adapter; nothing connects to it, so the
            // part-two request cannot be written.
            TorvovikDevice device = TorvovikDevice.create(new BleDevice(
                    BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), name));
            Recorder partTwo = new Recorder();
            device.setDataPartTwoListener(partTwo);
            device.getECGDataPartTwo();
            // Runs the tasks queued on the main looper, so a callback posted there has fired
            // before the check.
            shadowOf(Looper.getMainLooper()).idle();
            // Exactly one event, a failed end; the device name serves as the failure message.
            assertEquals(name, Arrays.asList("end false"), partTwo.events);
        }
    }

    @Test
    public void ltsPartOneSamplesAndPartTwoRecord() {
        WeCardioLTSConverter converter = new WeCardioLTSConverter();
        for (int n = 0; n < 30; n++) {
            // Packet n holds six consecutive CH1 values, 10n..10n+5; thirty packets give 180
            // points on the PHASE_FIRST channel.
            converter.convert(provider, int24Packet(n, 10 * n, 10 * n + 1, 10 * n + 2, 10 * n + 3, 10 * n + 4, 10 * n + 5), WeCardioLTS.PHASE_FIRST, true);
        }
        assertEquals(180, recorder.values(WeCardioLTS.PHASE_FIRST).size());
        // Points 6..11 come from packet 1: 10 through 15.
        assertEquals(Arrays.asList(10, 11, 12, 13, 14, 15), recorder.values(WeCardioLTS.PHASE_FIRST).subList(6, 12));

        // part two waits for index 0, then takes 2 packets per part-one packet (CH2, CH3 pairs)
        converter.convert(provider, int24Packet(5, 0, 0, 0, 0, 0, 0), WeCardioLTS.PHASE_SECOND, true);
        // Index 5 is not 0, so this packet is ignored and nothing starts.
        assertTrue(recorder.events.isEmpty());
        for (int n = 0; n < 60; n++) {
            int wave = (int) (50000 * Math.sin(n));
            // Each packet holds three (CH2, CH3) pairs. CH2 follows a sine of amplitude 50000
            // around 200000, and CH3 is 100000 + n. Two packets therefore cover the six samples of
            // one part-one packet.
            converter.convert(provider, int24Packet(n, 200000 + wave, 100000 + n, 200000 - wave, 100000 + n, 200000 + wave, 100000 + n), WeCardioLTS.PHASE_SECOND, true);
        }
        assertEquals("start", recorder.events.get(0));
        // Sixty packets give sixty events, with start first.
        assertEquals(60, recorder.events.size());

        // the last 20 part-one frames are dropped; 54 bytes (6 x CH1|CH2|CH3) per frame
        byte[] record = converter.getRecordData(provider);
        // 30 part-one frames less the 20 dropped leaves 10, each 6 samples x 9 bytes = 54 bytes.
        assertEquals(10 * 54, record.length);
        int wave0 = (int) (50000 * Math.sin(0));
        // Sample 0: CH1 0 from part one, with CH2 and CH3 from the first pair of part-two packet
        // 0.
        assertArrayEquals(Arrays.copyOfRange(int24Packet(0, 0, 200000 + wave0, 100000, 0, 0, 0), 2, 11), Arrays.copyOf(record, 9));
        // samples 4..6 of a frame take CH2/CH3 from the next part-two packet
        assertArrayEquals(Arrays.copyOfRange(int24Packet(0, 3, 200000 + (int) (50000 * Math.sin(1)), 100001, 0, 0, 0), 2, 11),
                Arrays.copyOfRange(record, 27, 36));
    }
}
