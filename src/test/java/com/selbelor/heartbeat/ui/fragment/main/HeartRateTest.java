package com.selbelor.heartbeat.ui.fragment.main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * native-lib's heart rate, through BxyFragment's own stringFromJNI, on 1280 samples at the
 * recorder's 128 Hz, as getHeartRate hands them over.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartRateTest {

    /** A synthetic ECG, 0-255 around 128: P, a sharp R with its S, and a T wave each beat. */
    private static int[] ecg(double bpm) {
        int[] samples = new int[1280];
        double period = 128 * 60 / bpm;
        for (int i = 0; i < samples.length; i++) {
            double t = (i % period) / period;
            double v = 128 + 15 * Math.exp(-Math.pow((t - 0.2) / 0.03, 2))
                    + 90 * Math.exp(-Math.pow((t - 0.35) / 0.012, 2))
                    - 20 * Math.exp(-Math.pow((t - 0.38) / 0.01, 2))
                    + 30 * Math.exp(-Math.pow((t - 0.6) / 0.06, 2));
            samples[i] = (int) v + (i * 7919 % 5) - 2;
        }
        return samples;
    }

    @Test
    public void averageRateFollowsTheBeats() {
        BxyFragment fragment = new BxyFragment();
        assertEquals(60, fragment.stringFromJNI(ecg(60), 1280), 3);
        assertEquals(120, fragment.stringFromJNI(ecg(120), 1280), 3);
    }

    @Test
    public void flatLineGivesNoRate() {
        int[] flat = new int[1280];
        java.util.Arrays.fill(flat, 128);
        assertEquals(0, new BxyFragment().stringFromJNI(flat, 1280), 0);
    }
}
