/*
 * Builds each report with a creator's chained setters, checks that createPdf returns true, then
 * reads the page count and text back from the written file. Files go in the application cache
 * directory. Expected dates come from time(), so they follow the same default-locale yyyy-MM-dd
 * HH:mm form. Expected numbers are the values passed in, or entries picked out of the history
 * lists.
 */
package com.torvovik.pdf;

import android.content.Context;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Each creator writes a PDF through ShadowPdfDocument, read back with pdfbox. Only Latin-1 text
 * is readable there, so the checks are on page count, data values, dates and ASCII patient fields.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PdfCreatorsTest {

    /**
     * A fixed check time in milliseconds, so report dates are the same on each run; DAY steps the
     * history back one day at a time.
     */
    private static final long CHECK_TIME = 1700000000000L;
    private static final long DAY = 24L * 3600 * 1000;

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes go to the application's cache directory.
     */
    private File file(String name) {
        return new File(context.getCacheDir(), name);
    }

    /**
     * Minute precision; some checks use only the first 10 characters, the date.
     */
    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /** Page count and text of a written PDF. */
    private static Object[] read(File file) throws Exception {
        // Returns {page count, text}. Sorting by position yields text in the reading order of each
        // page, and try-with-resources closes the document.
        try (PDDocument document = PDDocument.load(file)) {
            PDFTextStripper stripper = new PDFTextStripper();
            stripper.setSortByPosition(true);
            return new Object[]{document.getNumberOfPages(), stripper.getText(document)};
        }
    }

    private static void assertContains(String text, String... parts) {
        for (String part : parts) {
            assertTrue("missing " + part + " in:\n" + text, text.contains(part));
        }
    }

    /**
     * Two bytes per sample, little-endian, around 2048 with amplitude 400; 60 s at 200 samples/s
     * is 24000 bytes.
     */
    private static byte[] singleLead(int seconds, int sampling) {
        byte[] data = new byte[seconds * sampling * 2];
        for (int i = 0; i < data.length / 2; i++) {
            int v = 2048 + (int) (400 * Math.sin(i / 10.0));
            data[2 * i] = (byte) v;
            data[2 * i + 1] = (byte) (v >> 8);
        }
        return data;
    }

    @Test
    public void ecgAndHolterStripsRunOverPages() throws Exception {
        File ecg = file("ecg.pdf");
        assertTrue(new ECGPdfCreator(context, ecg.getPath()).setTitle("WeCardio")
                .setData(singleLead(60, 200), 200, 840, 1, true)
                .setPatientInfo("Zhang San", 18, "M", "110101", "Road 1", "13800000000", "WeCardio STD", "none", CHECK_TIME)
                .createPdf());
        Object[] one = read(ecg);
        // 7 s per row: 60 s need 9 rows, more than one page holds
        assertEquals(2, one[0]);
        assertContains((String) one[1], "WeCardio", "Zhang San", "18", "110101", "Road 1", "13800000000",
                "WeCardio STD", "none", time(CHECK_TIME), "10 mm/mv,  25 mm/sec");

        // 3 leads: 9 bytes per sample (CH1|CH2|CH3, 24-bit big-endian)
        byte[] three = new byte[320 * 20 * 9];
        // 320 x 20 samples is 20 s at the 320 rate passed to setData, matching the 20000 ms
        // between the start and end times.
        for (int i = 0; i < three.length / 9; i++) {
            // Centered on 0x400000; all three channels carry the same value.
            int v = 0x400000 + (int) (3000 * Math.sin(i / 15.0));
            for (int c = 0; c < 3; c++) {
                three[i * 9 + c * 3] = (byte) (v >> 16);
                three[i * 9 + c * 3 + 1] = (byte) (v >> 8);
                three[i * 9 + c * 3 + 2] = (byte) v;
            }
        }
        File holter = file("holter.pdf");
        assertTrue(new HolterPdfCreator(context, holter.getPath()).setTitle("Holter")
                .setData(three, 320, 9333, 3, false)
                .setPatientInfo("Li Si", 40, "F", null, null, "13900000000", "WeCardio LTS", null, CHECK_TIME, CHECK_TIME + 20000)
                .createPdf());
        Object[] h = read(holter);
        // Only a lower bound on pages is checked here.
        assertTrue((Integer) h[0] >= 1);
        // The report shows the start and end times joined by a hyphen.
        assertContains((String) h[1], "Li Si", "40", "13900000000", "WeCardio LTS", time(CHECK_TIME) + "-" + time(CHECK_TIME + 20000));
    }

    @Test
    public void bloodOxygenAndBloodPressureReports() throws Exception {
        File oxygen = file("oxygen.pdf");
        assertTrue(new BloodOxygenPdfCreator(context, oxygen.getPath())
                .setPatientInfo("Zhang San", 30, "M", null, null, null, "MEDXING-SpO2", null, CHECK_TIME)
                .setCurrentData(new BloodOxygenPdfData(CHECK_TIME, 72, 97))
                .setHistoryData(Arrays.asList(new BloodOxygenPdfData(CHECK_TIME - DAY, 81, 93)))
                .createPdf());
        Object[] o = read(oxygen);
        // The reference ranges printed in the report appear alongside the current and history
        // values.
        assertContains((String) o[1], "MEDXING-SpO2", "72", "97", ">94", "60-100", "81", "93", time(CHECK_TIME - DAY));

        List<BloodPressurePdfData> history = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            history.add(new BloodPressurePdfData(CHECK_TIME - i * DAY, 120 + i, 80 + i, 70 + i));
        }
        File pressure = file("pressure.pdf");
        assertTrue(new BloodPressurePdfCreator(context, pressure.getPath())
                .setPatientInfo("Zhang San", 30, "M", null, null, null, "MEDXING-NIBP", null, CHECK_TIME)
                .setCurrentData(new BloodPressurePdfData(CHECK_TIME, 135, 88, 66))
                .setHistoryData(history)
                .createPdf());
        Object[] p = read(pressure);
        // result and history, frequency charts, then the trend page
        assertEquals(3, p[0]);
        // 125 and 85 come from the i = 5 history entry; only the date part of its time is
        // expected.
        assertContains((String) p[1], "MEDXING-NIBP", "135", "88", "66", "mmHg", "125", "85", time(CHECK_TIME - 5 * DAY).substring(0, 10));

        // a day's bar on the trend chart spans every reading of that day
        BloodPressurePdfCreator.PressureChartData day = new BloodPressurePdfCreator(context, pressure.getPath()).new PressureChartData();
        // PressureChartData is an inner class, so it is created through an outer creator instance.
        day.addData(new BloodPressurePdfData(CHECK_TIME, 150, 95, 70));
        day.addData(new BloodPressurePdfData(CHECK_TIME + 3600 * 1000, 120, 80, 66));
        // 150 is the highest systolic and 80 the lowest diastolic of the two readings.
        assertEquals(150, day.max);
        assertEquals(80, day.min);
    }

    @Test
    public void bloodSugarAndBodyFatReports() throws Exception {
        File sugar = file("sugar.pdf");
        // The third argument picks the measurement type; the data's two range floats, 150 and 420,
        // are expected formatted as 150.0-420.0.
        assertTrue(new BloodSugarPdfCreator(context, sugar.getPath(), 2)
                .setPatientInfo("Zhang San", 30, "M", null, null, null, "BeneCheck", null, CHECK_TIME)
                .setCurrentData(new BloodSugarPdfData(CHECK_TIME, 356f, "fasting", 150f, 420f))
                .setHistoryData(Arrays.asList(new BloodSugarPdfData(CHECK_TIME - DAY, 401f, "after meal", 150f, 420f)))
                .createPdf());
        Object[] s = read(sugar);
        // type 2 is uric acid, in μmol/L; the reference range comes from pdf_reference_format
        assertContains((String) s[1], "BeneCheck", "fasting", "356.0", "after meal", "401.0", "150.0-420.0",
                "\u00B5mol/L", time(CHECK_TIME - DAY));

        File bodyFat = file("bodyfat.pdf");
        assertTrue(new BodyFatScalePdfCreator(context, bodyFat.getPath())
                .setPatientInfo("Zhang San", 30, "M", null, null, null, "MEDXING-BMI", null, CHECK_TIME)
                .setCurrentData(new BodyFatScalePdfData(170f, 65f, CHECK_TIME))
                .setHistoryData(Arrays.asList(new BodyFatScalePdfData(170f, 72.5f, CHECK_TIME - DAY)))
                .createPdf());
        Object[] b = read(bodyFat);
        // 170 and 65 are height and weight, in cm and kg; the history weight 72.5 and the range
        // 18.5~24.9 also appear.
        assertContains((String) b[1], "MEDXING-BMI", "170.0", "65.0", "72.5", "18.5~24.9", "cm", "kg", time(CHECK_TIME - DAY));
    }
}
