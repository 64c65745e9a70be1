/*
 * Renders ECG samples and patient details into a multi-page PDF file using Android's PdfDocument.
 * Callers configure it through chained setters for the title, the sample data with its scaling,
 * and the patient info, then call createPdf. createPdf decodes the byte buffer into per-channel
 * sample lists, draws the first page's title and patient box, and then fills pages with 7-second
 * grid strips while samples remain. The shared startIndex carries progress across strips and
 * pages: each strip drawer advances it, and drawStrips opens another page while it is below the
 * first channel's sample count. All layout is in page units, converted from millimetres through
 * mm.
 */
package com.torvovik.pdf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.torvovik.blecore.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ECGPdfCreator {
    /**
     * Page units per millimetre.
     */
    private final float mm = 2.8333333f;
    /**
     * A 10 mm margin, about 28.3 page units, used for the page edges, the 4 mm side bar (0.4 of
     * it) and header spacing.
     */
    private final float padding = 10f * mm;
    /**
     * AD value per millivolt.
     */
    private float adUnit;
    /**
     * Samples per second.
     */
    private float sampling;

    /**
     * Channel count. addPoint and drawData act only on 1 or 3; any other value leaves the lists
     * empty, so the page gets its frames but no traces.
     */
    private int passageNumber;

    /**
     * Trace amplitude scale in mm per millivolt, used by getY and printed on each strip; defaults
     * to 10.
     */
    private int gain;
    /**
     * Paper speed in mm per second, mapping sample counts to x; defaults to 25, at which a
     * 7-second strip spans exactly the 175 mm grid.
     */
    private int chartSpeed;
    /**
     * Created fresh in each createPdf call and closed in its finally block; the draw methods start
     * and finish pages on it.
     */
    private PdfDocument document;
    /**
     * Raw samples: 2 bytes per sample for one channel, 9 bytes per frame for three channels (see
     * addPoint).
     */
    private byte[] data;
    private String path;
    private String mTitle;
    private String name, sex, idcard, address, phone, deviceName, medication;
    private int age;
    private long checkTime;
    /**
     * Decoded samples of the first channel, the only one in single-channel mode; its size also
     * decides when paging stops.
     */
    private final ArrayList<Integer> pointArrayList = new ArrayList<>();
    /**
     * Together with the next list, holds the second and third channels, filled only in
     * three-channel mode and index-aligned with pointArrayList.
     */
    private final ArrayList<Integer> pointSecondArrayList = new ArrayList<>();
    private final ArrayList<Integer> pointThirdArrayList = new ArrayList<>();
    /**
     * Index of the next sample to plot; each strip drawer sets it to its end index, so consecutive
     * strips and pages continue where the last one stopped.
     */
    private int startIndex;
    private Context mContext;
    /**
     * When true, getY flips the sign so traces are drawn upside down.
     */
    private boolean reverse = false;

    /**
     * Gain and speed get defaults here, so drawing works even when only the short setData
     * overloads are used; a null or empty path throws IllegalArgumentException. The context is
     * used for every string resource.
     */
    public ECGPdfCreator(Context context, String pdfPath) {
        gain = 10;
        chartSpeed = 25;
        if (TextUtils.isEmpty(pdfPath))
            throw new IllegalArgumentException("pdfPath should be not null");
        path = pdfPath;
        mContext = context;
    }

    /**
     * Resolves the resource through the constructor's context.
     */
    public ECGPdfCreator setTitle(@StringRes int textRes) {
        setTitle(mContext.getString(textRes));
        return this;
    }

    public ECGPdfCreator setTitle(String text) {
        mTitle = text;
        return this;
    }

    /**
     * Same as the full overload with 25 mm/s and 10 mm/mV.
     */
    public ECGPdfCreator setData(byte[] data, float sampling, float adUnit, int num, boolean reverse) {
        return setData(data, sampling, adUnit, num, 25, 10, reverse);
    }

    public ECGPdfCreator setData(byte[] data, float sampling, float adUnit, int num, int chartSpeed, int gain, boolean reverse) {
        this.sampling = sampling;
        this.adUnit = adUnit;
        this.passageNumber = num;
        this.chartSpeed = chartSpeed;
        this.gain = gain;
        this.data = data;
        this.reverse = reverse;
        return this;
    }

    /**
     * Uses 25 mm/s, 10 mm/mV and normal polarity.
     */
    public ECGPdfCreator setData(byte[] data, float sampling, float adUnit, int num) {
        return setData(data, sampling, adUnit, num, 25, 10, false);
    }

    /**
     * Optional fields that arrive null are stored as empty strings, so their formatted lines print
     * blank values; checkTime is in epoch milliseconds and feeds both the printed test time and
     * each strip's date.
     */
    public ECGPdfCreator setPatientInfo(@NonNull String name, int age, @NonNull String sex,
                                        @Nullable String idcard, @Nullable String address,
                                        @Nullable String phone, @NonNull String deviceName, @Nullable String medication,
                                        long checkTime) {
        this.name = name;
        this.age = age;
        this.sex = sex;
        this.idcard = null == idcard ? "" : idcard;
        this.address = null == address ? "" : address;
        this.phone = null == phone ? "" : phone;
        this.deviceName = deviceName;
        this.medication = null == medication ? "" : medication;
        this.checkTime = checkTime;
        return this;
    }

    /**
     * Order matters: samples are decoded before drawing because the strip drawers read the lists,
     * and the document is written only after draw has finished every page. Any exception is
     * printed and returns false. This includes an index overrun from a data buffer whose length is
     * not a multiple of the frame size. The stream and the document are closed either way.
     */
    public boolean createPdf() {
        FileOutputStream fileOutputStream = null;
        try {
            document = new PdfDocument();
            addPoint();
            draw();
            fileOutputStream = new FileOutputStream(path);
            document.writeTo(fileOutputStream);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closes the file stream before the document; an IOException here is printed and not
            // rethrown.
            try {
                if (null != fileOutputStream)
                    fileOutputStream.close();
                if (null != document)
                    document.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the first page carries the title and patient box; the 4 mm gap separates that box from
     * the strip frame.
     */
    private void draw() {
        final PdfDocument.PageInfo pageInfo = PdfPageFactory.createPageInfo();
        final PdfDocument.Page page = document.startPage(pageInfo);
        Canvas pdfCanvas = page.getCanvas();
        float yPoint = drawTitle(pdfCanvas);
        yPoint = drawPatientInfo(pdfCanvas, yPoint);
        yPoint += 4.0f * mm;
        drawStrips(pdfCanvas, page, yPoint);
    }

    /**
     * The frame is a 4 mm blue bar on the left, from yPoint down to the bottom margin, plus a grey
     * header band one text line plus 4 mm high and 0.2 mm border lines.
     */
    private void drawStrips(Canvas canvas, final PdfDocument.Page page, float yPoint) {

        final String mapName = mContext.getString(R.string.pdf_ecg_fragment_map);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(14f);
        final float textHeight = getTextHeight(paint);
        RectF rect2 = new RectF(padding, yPoint, padding * 1.4f, canvas.getHeight() - padding);
        paint.setColor(Color.rgb(1, 25, 147));
        canvas.drawRect(rect2, paint);
        float hHeight = yPoint + textHeight + padding * 0.4f;
        RectF rect1 = new RectF(rect2.right, yPoint, canvas.getWidth() - padding, hHeight);
        paint.setColor(Color.rgb(240, 240, 240));
        canvas.drawRect(rect1, paint);
        paint.setColor(Color.rgb(1, 25, 147));
        paint.setStrokeWidth(0.02f * 10 * mm);
        // Each border is offset by half the stroke width (0.1 mm) so the stroke lies inside the
        // frame edge: top, bottom, right, then the line under the header.
        canvas.drawLine(rect2.right, yPoint + 0.01f * 10 * mm, canvas.getWidth() - padding, yPoint + 0.01f * 10 * mm, paint);
        canvas.drawLine(rect2.right, canvas.getHeight() - padding - 0.01f * 10 * mm, canvas.getWidth() - padding, canvas.getHeight() - padding - 0.01f * 10 * mm, paint);
        canvas.drawLine(canvas.getWidth() - padding - 0.01f * 10 * mm, yPoint, canvas.getWidth() - padding - 0.01f * 10 * mm, canvas.getHeight() - padding, paint);
        canvas.drawLine(rect2.right, yPoint + rect1.height() + 0.01f * 10 * mm, canvas.getWidth() - padding, yPoint + rect1.height() + 0.01f * 10 * mm, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.BLACK);
        // ascent is negative, so subtracting it places the text's top 2 mm below the frame top.
        canvas.drawText(mapName, canvas.getWidth() / 2f, yPoint + 2f * mm - paint.ascent(), paint);
        drawData(canvas, paint, hHeight);
        // PdfDocument allows only one open page at a time, so this page must be finished before
        // the next is started.
        document.finishPage(page);
        // Continuation pages start at the top margin with no title or patient box, and the
        // recursion repeats while startIndex is below the first channel's size.
        if (startIndex < pointArrayList.size()) {
            PdfDocument.Page nextPage = document.startPage(PdfPageFactory.createPageInfo());
            drawStrips(nextPage.getCanvas(), nextPage, padding);
        }
    }

    /**
     * Draws a framed box with a header and three text rows, and returns the box's bottom y.
     */
    private float drawPatientInfo(Canvas canvas, float yPoint) {
        yPoint += padding * 0.4f;
        final String info = mContext.getString(R.string.pdf_patient_info);
        final String name = mContext.getString(R.string.pdf_patient_name, this.name);
        final String age = mContext.getString(R.string.pdf_patient_age, this.age);
        final String sex = mContext.getString(R.string.pdf_patient_sex, this.sex);
        final String idcard = mContext.getString(R.string.pdf_patient_idcard, this.idcard);
        final String address = mContext.getString(R.string.pdf_patient_address, this.address);
        final String phone = mContext.getString(R.string.pdf_patient_phone, this.phone);
        final String deviceName = mContext.getString(R.string.pdf_patient_device, this.deviceName);
        final String medication = mContext.getString(R.string.pdf_patient_medication, this.medication);
        final String time = mContext.getString(R.string.pdf_test_time,
                DateFormat.format(mContext.getString(R.string.pdf_time_format), checkTime));


        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(12f);
        final float textHeight = getTextHeight(paint);
        paint.setTextSize(14f);
        final float infoHeight = getTextHeight(paint);
        // The box height covers the 14-pt header line, three 12-pt rows and 22 mm of spacing
        // around them.
        final float requiredHeight = infoHeight + textHeight * 3f + 22f * mm;
        RectF rect2 = new RectF(padding, yPoint, padding * 1.4f, yPoint + requiredHeight);
        paint.setColor(Color.rgb(1, 25, 147));
        canvas.drawRect(rect2, paint);
        // hHeight is the bottom edge of the grey header band; the text rows below are positioned
        // from it.
        float hHeight = yPoint + textHeight + padding * 0.4f;
        RectF rect1 = new RectF(rect2.right, yPoint, canvas.getWidth() - padding, yPoint + textHeight + padding * 0.4f);
        paint.setColor(Color.rgb(240, 240, 240));
        canvas.drawRect(rect1, paint);
        paint.setColor(Color.rgb(1, 25, 147));
        paint.setStrokeWidth(0.02f * 10 * mm);
        canvas.drawLine(rect2.right, yPoint + 0.01f * 10 * mm, canvas.getWidth() - padding, yPoint + 0.01f * 10 * mm, paint);
        canvas.drawLine(rect2.right, yPoint + requiredHeight - 0.01f * 10 * mm, canvas.getWidth() - padding, yPoint + requiredHeight - 0.01f * 10 * mm, paint);
        canvas.drawLine(canvas.getWidth() - padding - 0.01f * 10 * mm, yPoint, canvas.getWidth() - padding - 0.01f * 10 * mm, yPoint + requiredHeight, paint);
        canvas.drawLine(rect2.right, yPoint + rect1.height() + 0.01f * 10 * mm, canvas.getWidth() - padding, yPoint + rect1.height() + 0.01f * 10 * mm, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(14f);
        paint.setColor(Color.BLACK);
        canvas.drawText(info, rect2.right + mm * 3, yPoint + 2f * mm - paint.ascent(), paint);
        paint.setTextSize(12f);
        // Row 1 sits 5 mm below the header band, with columns 3, 53, 83 and 123 mm right of the
        // bar.
        canvas.drawText(name, rect2.right + mm * 3, hHeight + 5f * mm - paint.ascent(), paint);
        canvas.drawText(age, rect2.right + mm * 53, hHeight + 5f * mm - paint.ascent(), paint);
        canvas.drawText(sex, rect2.right + mm * 83, hHeight + 5f * mm - paint.ascent(), paint);
        canvas.drawText(idcard, rect2.right + mm * 123, hHeight + 5f * mm - paint.ascent(), paint);

        // Each following row adds 5 mm plus one 12-pt line height to the previous one.
        canvas.drawText(address, rect2.right + mm * 3, hHeight + 10f * mm + textHeight - paint.ascent(), paint);
        canvas.drawText(phone, rect2.right + mm * 65, hHeight + 10f * mm + textHeight - paint.ascent(), paint);
        canvas.drawText(deviceName, rect2.right + mm * 123, hHeight + 10f * mm + textHeight - paint.ascent(), paint);

        canvas.drawText(medication, rect2.right + mm * 3, hHeight + 15f * mm + textHeight * 2f - paint.ascent(), paint);

        canvas.drawText(time, rect2.right + mm * 123, hHeight + 15f * mm + textHeight * 2f - paint.ascent(), paint);

        return yPoint + requiredHeight;
    }

    /**
     * Fits as many strips as the remaining height allows and spreads the leftover space evenly
     * over rgrid+1 gaps. For one channel, each row budgets 40 mm and draws 35 mm. For example, 250
     * mm free gives rgrid 6 and offset (250 − 6·35)/7 ≈ 5.7 mm. Each strip requests 7 seconds of
     * samples, such as 1750 at 250 Hz.
     */
    private void drawData(Canvas canvas, Paint paint, float top) {
        if (passageNumber == 1) {
            int rgrid = (int) ((canvas.getHeight() - padding - top) / (40f * mm));
            float offset = (canvas.getHeight() - padding - top - rgrid * 35f * 2.8333333f) / (rgrid + 1);
            for (int i = 0; i < rgrid; ++i)
                drawSingleGrid(canvas, paint, top + offset + i * (35 * mm + offset), startIndex, (int) (startIndex + 7f * sampling));
        } else if (passageNumber == 3) {
            // Three-channel rows budget 70 mm each for a 65 mm grid.
            int rgrid = (int) ((canvas.getHeight() - padding - top) / (70f * mm));
            float offset = (canvas.getHeight() - padding - top - rgrid * 65f * 2.8333333f) / (rgrid + 1);

            for (int i = 0; i < rgrid; ++i)
                drawThreeGrid(canvas, paint, top + offset + i * (65 * mm + offset), startIndex, (int) (startIndex + 7f * sampling));
        }
    }

    /**
     * Draws a 175 × 65 mm grid with three stacked traces of samples start to end (clamped to the
     * list size), then advances startIndex.
     */
    private void drawThreeGrid(Canvas canvas, Paint paint, float top, int start, int end) {
        if (start >= pointArrayList.size())
            return;
        if (end > pointArrayList.size())
            end = pointArrayList.size();
        // Left edge of the 175 mm wide grid, centred in the strip
        float correctLong = (canvas.getWidth() - 20f * mm - 4f * mm - 175f * mm) / 2f + 14f * mm;
        float mmlong = correctLong;
        paint.setColor(Color.rgb(240, 143, 143));
        Path path = new Path();
        // Draws 14 horizontal lines at 5 mm steps, from the grid top down to 65 mm.
        for (int i = 0; i < 15 - 1; i++) {
            final float y = top + i * mm * 5f;
            path.moveTo(correctLong, y);
            path.lineTo(correctLong + 35f * mm * 5f, y);
        }
        path.moveTo(correctLong, top);
        path.lineTo(correctLong, top + 65f * mm);
        path.moveTo(correctLong + 35f * mm * 5f, top);
        path.lineTo(correctLong + 35f * mm * 5f, top + 65f * mm);
        // The 34 inner vertical lines skip the top 5 mm row, which holds the date and scale
        // labels.
        for (int i = 0; i < 35 - 1; ++i) {
            path.moveTo(correctLong + (i + 1) * mm * 5f, top + mm * 5f);
            path.lineTo(correctLong + (i + 1) * mm * 5f, top + 65f * mm);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.02f * 10f * mm);
        canvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        final RectF f = new RectF();
        // Dots marking the 1 mm subdivisions inside each 5 mm cell
        for (int i = 0; i < 175; ++i) {
            if (i % 5 == 0)
                continue;
            // j runs 0 to 59 mm below the 5 mm label row, skipping every fifth, which falls on a
            // grid line.
            for (int j = 0; j < 60; ++j) {
                if (j % 5 == 0)
                    continue;
                // Each dot is a 0.4 mm square centred on its 1 mm point.
                f.set((correctLong + i * mm) - 0.02f * 10f * mm, (top + mm * 5f + j * mm) - 0.02f * 10f * mm,
                        (correctLong + i * mm) + 0.02f * 10f * mm, (top + mm * 5f + j * mm) + 0.02f * 10f * mm);
                canvas.drawRect(f, paint);
            }
        }

        paint.setColor(Color.BLACK);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.02f * 10f * mm);
        path.reset();
        int value = 0;
        // The first sample is a reference: it sets value and starts the path at the channel
        // baseline (15, 35 or 55 mm below the grid top). Later samples are offset from it by getY.
        // x advances by count/sampling seconds times chartSpeed; for example, sample 250 at 250 Hz
        // and 25 mm/s lands 25 mm to the right.
        for (int i = start, count = 0; i < end; ++i, ++count) {
            if (i == start) {
                value = pointArrayList.get(i);
                path.moveTo(correctLong, 15f * mm + top);
                continue;
            }
            path.lineTo(correctLong + count / sampling * (float) chartSpeed * mm, 15f * mm + top + getY(pointArrayList.get(i), value));
        }
        canvas.drawPath(path, paint);
        path.reset();
        // The second channel repeats the scheme with its own reference sample and a 35 mm
        // baseline, and the third follows with 55 mm.
        for (int i = start, count = 0; i < end; ++i, ++count) {
            if (i == start) {
                value = pointSecondArrayList.get(i);
                path.moveTo(correctLong, 35f * mm + top);
                continue;
            }
            path.lineTo(correctLong + count / sampling * (float) chartSpeed * mm, 35f * mm + top + getY(pointSecondArrayList.get(i), value));
        }
        canvas.drawPath(path, paint);
        path.reset();
        for (int i = start, count = 0; i < end; ++i, ++count) {
            if (i == start) {
                value = pointThirdArrayList.get(i);
                path.moveTo(correctLong, 55f * mm + top);
                continue;
            }
            path.lineTo(correctLong + count / sampling * (float) chartSpeed * mm, 55f * mm + top + getY(pointThirdArrayList.get(i), value));
        }
        canvas.drawPath(path, paint);

        // Set only after all three channels, which share the same index range.
        startIndex = end;

        paint.setTextSize(12f);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setStyle(Paint.Style.FILL);

        final String date = getTime("MM-dd", checkTime);
        // These label offsets are raw page units, not millimetres; x = 400 puts the gain and speed
        // text at a fixed page position.
        canvas.drawText(date, mmlong + 20f, top + 12f, paint);
        canvas.drawText(gain + " mm/mv,  " + chartSpeed + " mm/sec", 400f, top + 12f, paint);
        canvas.drawText("Continue-", mmlong + 100f, top + 12f, paint);

        // Each channel label sits 5 mm above its trace baseline.
        canvas.drawText("CH 1", mmlong + 10f, top + mm * 10f, paint);
        canvas.drawText("CH 2", mmlong + 10f, top + mm * 30f, paint);
        canvas.drawText("CH 3", mmlong + 10f, top + mm * 50f, paint);

    }

    @SuppressLint("SimpleDateFormat")
    private String getTime(String pattern, long timeMillens) {
        return new SimpleDateFormat(pattern).format(timeMillens);
    }

    /**
     * Single-channel variant: a 35 mm grid and one trace with its baseline 20 mm below the top,
     * after which startIndex advances to end.
     */
    private void drawSingleGrid(Canvas canvas, Paint paint, float top, int start, int end) {
        if (start >= pointArrayList.size())
            return;
        if (end > pointArrayList.size())
            end = pointArrayList.size();
        // Left edge of the 175 mm wide grid, centred in the strip
        float correctLong = (canvas.getWidth() - 20f * mm - 4f * mm - 175f * mm) / 2f + 14f * mm;
        float mmlong = correctLong;

        Path path = new Path();
        // Draws 8 horizontal lines at 5 mm steps, from 0 to 35 mm.
        for (int i = 0; i < 8; i++) {
            final float y = top + i * mm * 5f;
            path.moveTo(correctLong, y);
            path.lineTo(correctLong + 35f * mm * 5f, y);
        }
        path.moveTo(correctLong, top);
        path.lineTo(correctLong, top + 35f * mm);
        path.moveTo(correctLong + 35f * mm * 5f, top);
        path.lineTo(correctLong + 35f * mm * 5f, top + 35f * mm);
        for (int i = 0; i < 35 - 1; ++i) {
            path.moveTo(correctLong + (i + 1) * mm * 5f, top + mm * 5f);
            path.lineTo(correctLong + (i + 1) * mm * 5f, top + 35f * mm);
        }
        paint.setColor(Color.rgb(240, 143, 143));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.02f * 10f * mm);
        canvas.drawPath(path, paint);

        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.FILL);
        final RectF f = new RectF();
        // Dots marking the 1 mm subdivisions inside each 5 mm cell
        for (int i = 0; i < 175; ++i) {
            if (i % 5 == 0)
                continue;
            // The 30 dot rows cover the band from 5 to 34 mm below the top.
            for (int j = 0; j < 30; ++j) {
                if (j % 5 == 0)
                    continue;
                f.set((correctLong + i * mm) - 0.02f * 10f * mm, (top + mm * 5f + j * mm) - 0.02f * 10f * mm,
                        (correctLong + i * mm) + 0.02f * 10f * mm, (top + mm * 5f + j * mm) + 0.02f * 10f * mm);
                canvas.drawRect(f, paint);
            }
        }
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(0.02f * 10f * mm);
        path.reset();
        int value = 0;
        // Uses the same reference-sample scheme as the three-channel trace.
        for (int i = start, count = 0; i < end; ++i, ++count) {
            if (i == start) {
                value = pointArrayList.get(i);
                path.moveTo(correctLong, 20f * mm + top);
                continue;
            }
            path.lineTo(correctLong + count / sampling * (float) chartSpeed * mm, 20f * mm + top + getY(pointArrayList.get(i), value));
        }
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);
        startIndex = end;
        paint.setTextSize(12f);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setStyle(Paint.Style.FILL);

        final String date = getTime("MM-dd", checkTime);
        canvas.drawText(date, mmlong + 20f, top + 12f, paint);
        canvas.drawText("Continue-", mmlong + 100f, top + 12f, paint);
        canvas.drawText(gain + " mm/mv,  " + chartSpeed + " mm/sec", 400f, top + 12f, paint);


    }

    /**
     * Converts a raw sample to a y offset. (value − mid)/adUnit gives millivolts, times gain gives
     * millimetres, and times mm gives page units. The result is negated because canvas y grows
     * downward. Example: adUnit 1000 and value 500 above mid give 0.5 mV, then 5 mm at gain 10,
     * then about −14.2 units, which is upward. reverse flips the sign.
     */
    private float getY(int value, float mid) {
        return -(value - mid) / adUnit * gain * 2.8333333f * (reverse ? -1 : 1);
    }

    /**
     * For one channel, each 2-byte pair is one little-endian sample, so the data length must be
     * even. For three channels, each 9-byte frame holds three 3-byte big-endian values, one per
     * channel, so the length must be a multiple of 9. Both cases append to the existing lists.
     */
    private void addPoint() {
        if (this.passageNumber == 1) {
            for (int i = 0; i < data.length; i = i + 2) {
                final int a = byteToint(data[i], data[i + 1]);
                pointArrayList.add(a);
            }
        } else if (this.passageNumber == 3) {
            for (int i = 0; i < data.length; i = i + 9) {
                final int a = byteToint(data[i + 0], data[i + 1], data[i + 2]),
                        b = byteToint(data[i + 0 + 3], data[i + 1 + 3], data[i + 2 + 3]),
                        c = byteToint(data[i + 0 + 6], data[i + 1 + 6], data[i + 2 + 6]);
                pointArrayList.add(a);
                pointSecondArrayList.add(b);
                pointThirdArrayList.add(c);
            }
        }
    }

    /**
     * Draws the centred title with its top at the margin and returns the y just below it.
     */
    private float drawTitle(Canvas canvas) {
        final String text = mContext.getString(R.string.pdf_title, mTitle);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(16f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, canvas.getWidth() / 2f,
                padding - paint.ascent(), paint);
        float textHeight = padding + getTextHeight(paint);
        return textHeight;
    }

    /**
     * ascent is negative, so descent minus ascent is the full line height.
     */
    private float getTextHeight(@NonNull Paint paint) {
        return paint.getFontMetrics().descent - paint.ascent();
    }

    /**
     * Unsigned little-endian 16-bit: b1 is the low byte and b2 the high byte, and masking stops
     * sign extension. Example: 0x34, 0x12 gives 0x1234 = 4660; the range is 0 to 65535.
     */
    private int byteToint(byte b1, byte b2) {
        return ((b2 & 0x000000ff) << 8) + ((b1 & 0x000000ff) << 0);
    }

    /**
     * Unsigned big-endian 24-bit, with b1 most significant. Example: 0x01, 0x02, 0x03 gives 66051;
     * the range is 0 to 16777215, with no sign.
     */
    private int byteToint(byte b1, byte b2, byte b3) {
        return ((b1 & 0x000000ff) << 16) + ((b2 & 0x000000ff) << 8) + ((b3 & 0x000000ff) << 0);
    }
}
