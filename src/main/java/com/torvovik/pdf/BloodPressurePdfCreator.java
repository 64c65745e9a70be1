/*
 * Renders a three-page blood pressure report into an Android PdfDocument and writes it to the file
 * path given at construction. The setters store the patient details, the current reading and an
 * optional history list, and each returns the creator so calls can be chained; createPdf then
 * draws the pages and writes the file. The first page stacks a title, a patient block, a
 * current-result table and a history table, and each drawing method returns the bottom y where the
 * next block begins. The second page shows diastolic and systolic histograms and two pie charts of
 * the share of readings at or above 90 and 140. The third page plots daily pulse averages and
 * pressure ranges over a 31-day window, and it appends the current reading to the history list, so
 * the first two pages never see it there.
 */
package com.torvovik.pdf;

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

import com.torvovik.blecore.R;

import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * setCurrentData must be called before createPdf, because every page reads mCurrentData; without
 * it the resulting NullPointerException is caught in createPdf, which then returns false.
 */
public class BloodPressurePdfCreator {
    private String name;
    private int age;
    private String sex;
    private String idcard;
    private String address;
    private String phone;
    private String deviceName;
    private String medication;
    private long checkTime;
    /**
     * History readings as passed in, or null; drawPressureChart fills a null value with a new list
     * and appends mCurrentData to the list in place, including a list the caller supplied.
     */
    private List<BloodPressurePdfData> mData;
    /**
     * A new document is created on each createPdf call and closed in its finally block, so it only
     * lives for one call.
     */
    private PdfDocument document;
    private String path;
    private Context mContext;
    /**
     * Filled by initData just before the second page, with the current reading at index 0 followed
     * by each history reading in list order; the histograms and pie charts read only these arrays.
     */
    private int[] mSystolics;
    private int[] mDiastolics;
    private BloodPressurePdfData mCurrentData;

    /**
     * Every length on the pages is written as a multiple of this unit, for example 5 * mm for bar
     * widths.
     */
    private final float mm = 2.8333333F;
    /**
     * Margin kept on all four page edges and used as the gap between stacked blocks.
     */
    private final float padding = mm * 10;

    public BloodPressurePdfCreator(Context context, String pdfPath) {
        // A null or empty path is rejected at once, so createPdf can open the path without
        // checking it; the context is not checked here.
        if (TextUtils.isEmpty(pdfPath)) {
            throw new IllegalArgumentException("pdfPath should be not null");
        }
        path = pdfPath;
        mContext = context;
    }

    /**
     * Null optional fields are stored as empty strings, so the formatted patient lines in
     * drawPatientInfo never receive null; name, sex and deviceName are stored as given.
     */
    public BloodPressurePdfCreator setPatientInfo(@NonNull String name, int age, @NonNull String sex,
                                                  @Nullable String idcard,
                                                  @Nullable String address,
                                                  @Nullable String phone,
                                                  @NonNull String deviceName,
                                                  @Nullable String medication,
                                                  long checkTime) {
        this.name = name;
        this.age = age;
        this.sex = sex;
        this.idcard = idcard == null ? "" : idcard;
        this.address = address == null ? "" : address;
        this.phone = phone == null ? "" : phone;
        this.deviceName = deviceName;
        this.medication = medication == null ? "" : medication;
        this.checkTime = checkTime;
        return this;
    }

    public BloodPressurePdfCreator setCurrentData(@NonNull BloodPressurePdfData data) {
        mCurrentData = data;
        return this;
    }

    public BloodPressurePdfCreator setHistoryData(List<BloodPressurePdfData> data) {
        mData = data;
        return this;
    }

    /**
     * Returns true only when every page was drawn and the whole document was written; any
     * exception during drawing, opening or writing is printed and yields false.
     */
    public boolean createPdf() {
        FileOutputStream fileOutputStream = null;
        try {
            document = new PdfDocument();
            // Pages are drawn before the output stream is opened, so an exception while drawing
            // never creates or truncates the target file.
            draw();
            fileOutputStream = new FileOutputStream(path);
            document.writeTo(fileOutputStream);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream and the document are closed in both the success and failure paths; a
            // failure while closing is only printed and does not change the returned value.
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (document != null) {
                    document.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The order is required: drawSecondPage builds the arrays from mData before drawThirdPage
     * appends mCurrentData to it, so the current reading is counted once in the histograms and pie
     * charts.
     */
    private void draw() {
        drawFirstPage();
        drawSecondPage();
        drawThirdPage();
    }

    private void drawThirdPage() {
        PdfDocument.PageInfo pageInfo = PdfPageFactory.createPageInfo();
        PdfDocument.Page page = document.startPage(pageInfo);
        Canvas canvas = page.getCanvas();
        drawPressureChart(canvas);
        document.finishPage(page);
    }

    private void drawPressureChart(Canvas canvas) {

        // A missing history becomes an empty list so that the current reading alone can still be
        // plotted.
        if (mData == null) {
            mData = new ArrayList<>();
        }
        mData.add(mCurrentData);

        // The window runs from midnight 30 days before today (l) to the last millisecond of today
        // (r), which is 31 calendar days; readings outside it are skipped.
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        long r = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_YEAR, -30);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long l = calendar.getTimeInMillis();

        List<PressureChartData> list = new ArrayList<>();

        for (BloodPressurePdfData data : mData) {
            if (data.getTimeInMillis() < l || data.getTimeInMillis() > r) {
                continue;
            }
            // Readings are bucketed per calendar day: a bucket keyed by year, month and day is
            // found with indexOf, which relies on PressureChartData.equals comparing only the
            // date, or created and appended when the day is new.
            calendar.setTimeInMillis(data.getTimeInMillis());
            PressureChartData pressureChartData = new PressureChartData();
            pressureChartData.setDate(calendar);
            int i = list.indexOf(pressureChartData);
            if (i >= 0) {
                pressureChartData = list.get(i);
            } else {
                list.add(pressureChartData);
            }
            pressureChartData.addData(data);
        }


        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(18);
        paint.setTextAlign(Paint.Align.CENTER);
        float textHeight = getTextHeight(paint);
        // Baseline at padding minus the negative ascent places the top of the title text at the
        // top margin.
        canvas.drawText(mContext.getString(R.string.pdf_blood_pressure_pressure_pulse_trend), canvas.getWidth() / 2f, padding - paint.ascent(), paint);
        paint.setTextSize(12);
        // The width of "300", the largest y label, reserves room for the labels to the left of the
        // chart box.
        float maxWidth = paint.measureText("300");
        float horizontalSplitSize = 3 * mm;
        float span = 7 * mm;
        // The chart box is 15 spans of 7 mm tall, one span per 20 units on a 0 to 300 scale, and
        // starts 5 mm below the title.
        RectF rectF = new RectF(padding + maxWidth + horizontalSplitSize, padding + textHeight + 5 * mm, canvas.getWidth() - padding, padding + textHeight + 5 * mm + span * 15);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.5f * mm);
        paint.setColor(Color.rgb(105, 105, 105));
        canvas.drawRect(rectF, paint);
        Path path = new Path();
        paint.setColor(Color.rgb(192, 192, 192));
        paint.setStrokeWidth(0.25f * mm);
        // Fourteen inner horizontal grid lines split the box into its 15 spans; the box outline
        // supplies the top and bottom.
        for (int i = 0; i < 14; i++) {
            path.moveTo(rectF.left, rectF.top + (i + 1) * span);
            path.lineTo(canvas.getWidth() - padding, rectF.top + (i + 1) * span);
        }
        // The width is split into 30 day steps so that day index 0 falls on the left edge and day
        // 30, today, on the right edge; vertical grid lines appear at days 5, 10, 15, 20 and 25.
        float spanV = (canvas.getWidth() - padding - rectF.left) / 30;
        for (int i = 1; i < 30; i++) {
            if (i % 5 == 0) {
                path.moveTo(rectF.left + i * spanV, rectF.top);
                path.lineTo(rectF.left + i * spanV, rectF.bottom);
            }
        }
        canvas.drawPath(path, paint);
        paint.setColor(Color.BLACK);
        paint.setFakeBoldText(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < 16; i++) {
            // Labels 0 to 300 in steps of 20 go upward from the bottom edge; subtracting half the
            // text height and the ascent centres each label vertically on its grid line.
            canvas.drawText(String.valueOf(i * 20), rectF.left - 3 * mm, rectF.bottom - getTextHeight(paint) / 2 - paint.ascent() - i * span, paint);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        // The date labels restart at the window start l and advance 5 days per label, giving 7
        // labels for days 0, 5, ..., 30 in month/day form.
        calendar.setTimeInMillis(l);
        for (int i = 0; i < 31; i++) {
            if (i % 5 == 0) {
                calendar.add(Calendar.DAY_OF_YEAR, i == 0 ? 0 : 5);
                canvas.drawText(DateFormat.format("MM/dd", calendar).toString(), rectF.left + i * spanV, rectF.bottom + 3 * mm - paint.ascent(), paint);
            }
        }
        path.reset();
        paint.setStyle(Paint.Style.STROKE);
        // c is pinned to midnight, and the later set(year, month, day) calls keep that time, so
        // its difference from l divides into whole days.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Vertical scale in page units per value unit on the 0 to 300 axis; a pulse of 150, for
        // example, sits halfway up the box.
        float spanX = (rectF.height()) / 300;
        // The pulse line is drawn in black with the thin grid stroke, and it joins the daily
        // averages in the order each day first appears in mData.
        for (int i = 0; i < list.size(); i++) {
            PressureChartData data = list.get(i);
            c.set(data.year, data.month, data.dayOfMonth);
            // Day offset from the window start; for example a reading dated 10 days after l gives
            // d = 10 and x = left + 10 * spanV.
            int d = (int) ((c.getTimeInMillis() - l) / (24 * 60 * 60 * 1000));
            float x = rectF.left + d * spanV;
            float y = rectF.bottom - data.getAveragePulse() * spanX;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, paint);

        path.reset();
        paint.setColor(Color.rgb(215, 86, 86));
        // Each day gets one vertical stroke from its highest to its lowest pressure value, taken
        // over both systolic and diastolic readings that day.
        for (int i = 0; i < list.size(); i++) {
            PressureChartData data = list.get(i);
            c.set(data.year, data.month, data.dayOfMonth);
            int d = (int) ((c.getTimeInMillis() - l) / (24 * 60 * 60 * 1000));
            float x = rectF.left + d * spanV;
            float y0 = rectF.bottom - data.max * spanX;
            float y1 = rectF.bottom - data.min * spanX;
            path.moveTo(x, y0);
            path.lineTo(x, y1);
        }
        canvas.drawPath(path, paint);

        // The height is measured at size 12, before the size changes, so the caption sits 8 mm
        // plus one small text line below the chart box.
        textHeight = getTextHeight(paint);
        paint.setTextSize(18);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(mContext.getString(R.string.pdf_blood_pressure_trend_in_month), canvas.getWidth() / 2f, rectF.bottom + 8 * mm + textHeight - paint.ascent(), paint);
    }

    private void drawSecondPage() {
        // initData must run before any chart on this page, because the histograms and pie charts
        // read mDiastolics and mSystolics.
        initData();
        PdfDocument.PageInfo pageInfo = PdfPageFactory.createPageInfo();
        PdfDocument.Page page = document.startPage(pageInfo);
        Canvas canvas = page.getCanvas();
        // The page height minus four margins is split into three equal panels, with one margin
        // above, between and below them.
        float height = (canvas.getHeight() - padding * 4) / 3.f;
        drawDiastolicHistogram(canvas, padding, height);
        drawSystolicHistogram(canvas, padding * 2 + height, height);
        drawPieChart(canvas, padding * 3 + height * 2, height);
        document.finishPage(page);
    }

    private void drawPieChart(Canvas canvas, float top, float height) {
        // The percent pattern multiplies by 100 and keeps up to two decimals, so 0.75 prints as
        // 75% and 1/3 as 33.33%.
        DecimalFormat df = new DecimalFormat("0.##%");
        String hight9 = mContext.getString(R.string.pdf_blood_pressure_diastolic);
        String hight14 = mContext.getString(R.string.pdf_blood_pressure_systolic);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(12);
        paint.setTextAlign(Paint.Align.CENTER);
        float textHeight = getTextHeight(paint);
        // Horizontal room left after two ovals 60 mm wide; the first oval is centred length/4 in
        // from the margin and the second a further length/4 past the first.
        float length = canvas.getWidth() - padding * 2 - 60 * 2 * mm;
        float radius = 30 * mm;
        float radiusY = 25 * mm;
        float centerY = top + height / 2;
        // Diastolic
        {
            float centerX = padding + radius + length / 4;
            paint.setColor(Color.rgb(51, 136, 17));
            // A darker oval shifted down by a tenth of the radius is drawn first, so it shows
            // below the main oval as a lower rim.
            RectF rectF = new RectF(centerX - radius, centerY - radiusY + radius * 0.1f, centerX + radius, centerY + radiusY + radius * 0.1f);
            canvas.drawOval(rectF, paint);
            int count = 0;
            for (int i : mDiastolics) {
                if (i >= 90) {
                    count++;
                }
            }
            // Share of diastolic readings at 90 or above; mDiastolics always holds the current
            // reading, so the divisor is at least 1.
            float sum = count / (float) (mDiastolics.length);
            paint.setColor(Color.GREEN);
            rectF.set(centerX - radius, centerY - radiusY, centerX + radius, centerY + radiusY);
            canvas.drawOval(rectF, paint);
            paint.setColor(Color.RED);
            // A negative sweep runs counter-clockwise from the 3 o'clock position; for example 3
            // of 4 readings over the limit give sum 0.75 and a red wedge of 270 degrees over the
            // green oval.
            canvas.drawArc(rectF, 0, -360 * sum, true, paint);
            paint.setColor(Color.BLACK);
            // The percentage is centred vertically on the oval centre, with the label text 5 mm
            // below it.
            canvas.drawText(df.format(sum), centerX, centerY - textHeight / 2 - paint.ascent(), paint);
            canvas.drawText(hight9, centerX, centerY - textHeight / 2 - paint.ascent() + 5 * mm, paint);
        }
        //Systolic
        {
            float centerX = padding + radius + length / 4 + radius * 2 + length / 4;
            paint.setColor(Color.rgb(51, 136, 17));
            RectF rectF = new RectF(centerX - radius, centerY - radiusY + radius * 0.1f, centerX + radius, centerY + radiusY + radius * 0.1f);
            canvas.drawOval(rectF, paint);
            int count = 0;
            for (int i : mSystolics) {
                if (i >= 140) {
                    count++;
                }
            }
            // Share of systolic readings at 140 or above, drawn in the same way as the diastolic
            // chart.
            float sum = count / (float) (mSystolics.length);
            paint.setColor(Color.GREEN);
            rectF.set(centerX - radius, centerY - radiusY, centerX + radius, centerY + radiusY);
            canvas.drawOval(rectF, paint);
            paint.setColor(Color.RED);
            canvas.drawArc(rectF, 0, -360 * sum, true, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(df.format(sum), centerX, centerY - textHeight / 2 - paint.ascent(), paint);
            canvas.drawText(hight14, centerX, centerY - textHeight / 2 - paint.ascent() + 5 * mm, paint);
        }
    }

    private void initData() {
        // Arrays are sized one larger than the history so that index 0 always holds the current
        // reading, even when there is no history.
        mDiastolics = new int[mData == null ? 1 : 1 + mData.size()];
        mSystolics = new int[mData == null ? 1 : 1 + mData.size()];
        mSystolics[0] = mCurrentData.getSystolic();
        mDiastolics[0] = mCurrentData.getDiastolic();
        if (mData != null) {
            for (int i = 0; i < mData.size(); i++) {
                mDiastolics[i + 1] = mData.get(i).getDiastolic();
                mSystolics[i + 1] = mData.get(i).getSystolic();
            }
        }
    }

    private void drawSystolicHistogram(Canvas canvas, float top, float height) {
        // Both bounds start at 0, so min stays 0 unless a value is negative, and the bins begin at
        // 0.
        int min = 0;
        int max = 0;
        for (int i : mSystolics) {
            if (i < min) {
                min = i;
            }
            if (i >= max) {
                max = i;
            }
        }
        // Bounds are snapped to multiples of 20 and max is moved one step past the largest value;
        // for values 118, 135 and 142 this gives min 0 and max 160, that is 8 bins, with the
        // readings in bins 5, 6 and 7.
        min = min / 20 * 20;
        max = (max / 20 + 1) * 20;
        // Because max lies one whole bin beyond the largest value, every (value - min) / 20 index
        // falls inside counts.
        int[] counts = new int[(max - min) / 20 <= 0 ? 1 : ((max - min) / 20)];
        for (int i : mSystolics) {
            int index = (i - min) / 20;
            counts[index]++;
        }
        int tempMax = 0;
        for (int c : counts) {
            if (c >= tempMax) {
                tempMax = c;
            }
        }
        // Turns the tallest bin count into an axis top that is a multiple of 50 strictly greater
        // than the count: a count of 7 gives 1, rounded up to 10, then 50; a count of 50 gives 10,
        // bumped to 20 by the loop, then 100.
        int yMax = tempMax / 5;
        if (yMax % 10 != 0) {
            yMax = (yMax / 10 + 1) * 10;
        }
        for (; yMax * 5 <= tempMax; ) {
            yMax += 10;
        }
        yMax = yMax * 5;
        String title = mContext.getString(R.string.pdf_blood_pressure_systolic_frequency);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(18);
        float titleHeight = getTextHeight(paint);
        paint.setTextSize(12);
        float yAxlsTitleHeight = getTextHeight(paint);
        paint.setTextSize(12);
        float yAxlsHight = getTextHeight(paint);
        float lSplitSize = mm;
        // The plot box leaves room on the left for the widest y label and below for the bin labels
        // under the axis.
        RectF rectF = new RectF(padding + paint.measureText(String.valueOf(yMax)) + lSplitSize, top + titleHeight + lSplitSize, canvas.getWidth() - padding, top + height - yAxlsTitleHeight - 2 * mm);
        paint.setStyle(Paint.Style.FILL);
        float ySpan = rectF.height() / 5;
        paint.setTextSize(18);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(title, canvas.getWidth() / 2f, top - paint.ascent(), paint);
        paint.setTextSize(12);
        paint.setFakeBoldText(false);
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < 6; i++) {
            // Six labels from yMax down to 0 in steps of yMax / 5, each centred on its grid line;
            // yMax is a multiple of 50, so every step is a whole multiple of 10.
            canvas.drawText(String.valueOf(yMax - i * yMax / 5), rectF.left - lSplitSize, rectF.top + i * ySpan - yAxlsHight / 2 - paint.ascent(), paint);
        }
        paint.setColor(Color.rgb(192, 192, 192));
        paint.setStrokeWidth(0.25f * mm);
        Path path = new Path();
        for (int i = 0; i < 6; i++) {
            path.moveTo(rectF.left, rectF.top + i * ySpan);
            path.lineTo(rectF.right, rectF.top + i * ySpan);
        }
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(105, 105, 105));
        paint.setStrokeWidth(0.5f * mm);
        canvas.drawRect(rectF, paint);
        float rectWidth = 5 * mm;
        float lineWidth = 3 * mm;
        // More bins get a smaller label font, from 12 at 8 bins or fewer down to 8 above 14 bins,
        // so that range labels are less likely to overlap.
        if (counts.length > 14) {
            paint.setTextSize(8);
        } else if (counts.length > 12) {
            paint.setTextSize(9);
        } else if (counts.length > 10) {
            paint.setTextSize(10);
        } else if (counts.length > 8) {
            paint.setTextSize(11);
        } else {
            paint.setTextSize(12);
        }
        // Bar pitch is the width of a sample range label plus 1.5 mm, but at least the 5 mm bar
        // and a 3 mm gap.
        float xSpan = Math.max(paint.measureText("100-200") + 1.5f * mm, rectWidth + lineWidth);
        // The group spans (n - 1) * xSpan + rectWidth, and k offsets its start so that the bars
        // are centred in the box.
        float k = rectF.left + (rectF.width() - counts.length * rectWidth - (counts.length - 1) * (xSpan - rectWidth)) / 2;
        // Vertical units per count; a bin holding yMax readings would reach the top of the box.
        float yK = rectF.height() / yMax;
        RectF temp = new RectF(0, 0, 0, 0);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < counts.length; i++) {
            int c = counts[i];
            temp.left = i * xSpan + k;
            temp.bottom = rectF.bottom;
            temp.top = rectF.bottom - c * yK;
            temp.right = temp.left + rectWidth;
            canvas.drawRect(temp, paint);
        }
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        float tTop = rectF.bottom + 2 * mm - paint.ascent();
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < counts.length; i++) {
            // Each bar is labelled with its range, for example 120-140 for bin 6 when min is 0,
            // centred under the bar.
            canvas.drawText(i * 20 + min + "-" + ((i + 1) * 20 + min), i * xSpan + k + rectWidth / 2, tTop, paint);
        }
    }

    /**
     * Same binning, axis scaling and layout as drawSystolicHistogram, applied to mDiastolics with
     * its own title.
     */
    private void drawDiastolicHistogram(Canvas canvas, float top, float height) {
        int min = 0;
        int max = 0;
        for (int i : mDiastolics) {
            if (i < min) {
                min = i;
            }
            if (i >= max) {
                max = i;
            }
        }
        // For diastolic values 78 and 92, min stays 0 and max becomes 100, which gives 5 bins with
        // the readings in bins 3 and 4.
        min = min / 20 * 20;
        max = (max / 20 + 1) * 20;
        int[] counts = new int[(max - min) / 20 <= 0 ? 1 : ((max - min) / 20)];
        for (int i : mDiastolics) {
            int index = (i - min) / 20;
            counts[index]++;
        }

        int tempMax = 0;
        for (int c : counts) {
            if (c >= tempMax) {
                tempMax = c;
            }
        }
        // Same rounding as the systolic chart: the axis top is a multiple of 50 above the largest
        // bin count.
        int yMax = tempMax / 5;
        if (yMax % 10 != 0) {
            yMax = (yMax / 10 + 1) * 10;
        }
        for (; yMax * 5 <= tempMax; ) {
            yMax += 10;
        }

        yMax = yMax * 5;

        String title = mContext.getString(R.string.pdf_blood_pressure_diastolic_frequency);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(18);
        float titleHeight = getTextHeight(paint);
        paint.setTextSize(12);
        float yAxlsTitleHeight = getTextHeight(paint);
        paint.setTextSize(12);
        float yAxlsHight = getTextHeight(paint);
        float lSplitSize = mm;
        RectF rectF = new RectF(padding + paint.measureText(String.valueOf(yMax)) + lSplitSize, top + titleHeight + lSplitSize, canvas.getWidth() - padding, top + height - yAxlsTitleHeight - 2 * mm);
        paint.setStyle(Paint.Style.FILL);
        float ySpan = rectF.height() / 5;
        paint.setTextSize(18);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(title, canvas.getWidth() / 2f, top - paint.ascent(), paint);
        paint.setTextSize(12);
        paint.setFakeBoldText(false);
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < 6; i++) {
            canvas.drawText(String.valueOf(yMax - i * yMax / 5), rectF.left - lSplitSize, rectF.top + i * ySpan - yAxlsHight / 2 - paint.ascent(), paint);
        }
        paint.setColor(Color.rgb(192, 192, 192));
        paint.setStrokeWidth(0.25f * mm);
        Path path = new Path();
        for (int i = 0; i < 6; i++) {
            path.moveTo(rectF.left, rectF.top + i * ySpan);
            path.lineTo(rectF.right, rectF.top + i * ySpan);
        }
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(105, 105, 105));
        paint.setStrokeWidth(0.5f * mm);
        canvas.drawRect(rectF, paint);
        float rectWidth = 5 * mm;
        float lineWidth = 3 * mm;
        if (counts.length > 14) {
            paint.setTextSize(8);
        } else if (counts.length > 12) {
            paint.setTextSize(9);
        } else if (counts.length > 10) {
            paint.setTextSize(10);
        } else if (counts.length > 8) {
            paint.setTextSize(11);
        } else {
            paint.setTextSize(12);
        }
        float xSpan = Math.max(paint.measureText("100-200") + 1.5f * mm, rectWidth + lineWidth);
        // Centres the bar group in the box, as in the systolic chart.
        float k = rectF.left + (rectF.width() - counts.length * rectWidth - (counts.length - 1) * (xSpan - rectWidth)) / 2;
        float yK = rectF.height() / yMax;
        RectF temp = new RectF(0, 0, 0, 0);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < counts.length; i++) {
            int c = counts[i];
            temp.left = i * xSpan + k;
            temp.bottom = rectF.bottom;
            temp.top = rectF.bottom - c * yK;
            temp.right = temp.left + rectWidth;
            canvas.drawRect(temp, paint);
        }
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        float tTop = rectF.bottom + 2 * mm - paint.ascent();
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < counts.length; i++) {
            canvas.drawText(i * 20 + min + "-" + ((i + 1) * 20 + min), i * xSpan + k + rectWidth / 2, tTop, paint);
        }
    }

    private void drawFirstPage() {
        PdfDocument.PageInfo pageInfo = PdfPageFactory.createPageInfo();
        PdfDocument.Page page = document.startPage(pageInfo);
        Canvas canvas = page.getCanvas();
        // Each block starts where the previous one ended: drawTitle returns the bottom of the
        // title, and each later method adds a 4 mm gap to the y it receives and returns its own
        // bottom.
        float top = drawPatientInfo(canvas, drawTitle(canvas));
        top = drawCheckResult(canvas, top);
        drawHistoryData(canvas, top);
        document.finishPage(page);
    }

    /**
     * At this point mData still lacks the current reading, because drawPressureChart appends it
     * only on the third page; the rows therefore show history readings only, starting from index
     * 0.
     */
    private void drawHistoryData(Canvas canvas, float top) {
        top += (4 * mm);
        String hmmg = mContext.getString(R.string.pdf_blood_pressure_history);
        String time = mContext.getString(R.string.pdf_blood_pressure_time);
        String reference = mContext.getString(R.string.pdf_blood_pressure_reference);
        String unit = mContext.getString(R.string.pdf_blood_pressure_unit);
        String pulse = mContext.getString(R.string.pdf_blood_pressure_pulse);
        String systolic = mContext.getString(R.string.pdf_blood_pressure_systolic);
        String diastolic = mContext.getString(R.string.pdf_blood_pressure_diastolic);
        String heightUnit = mContext.getString(R.string.pdf_unit_hmmg);
        // draw title
        float hSplitSize = 2 * mm;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(14);
        float textHeight = getTextHeight(paint);
        paint.setTextSize(12);
        float dataHight = getTextHeight(paint);
        // The coloured side stripe runs from this block's top to the bottom margin, so the history
        // table fills the rest of the page.
        RectF titleRectF = new RectF(padding, top, padding + hSplitSize + hSplitSize, canvas.getHeight() - padding);
        paint.setColor(Color.rgb(1, 25, 147));
        canvas.drawRect(titleRectF, paint);
        RectF headerRectF = new RectF(titleRectF.right, top, canvas.getWidth() - padding, top + 4 * mm + textHeight);
        paint.setColor(Color.rgb(214, 213, 213));
        canvas.drawRect(headerRectF, paint);
        paint.setColor(Color.rgb(64, 127, 174));
        paint.setStrokeWidth(0.5f * mm);
        // Border lines are inset by half their 0.5 mm stroke so that the stroke stays inside the
        // box edges.
        canvas.drawLine(titleRectF.right, top + 0.5f * mm / 2, canvas.getWidth() - padding, top + 0.5f * mm / 2, paint);
        canvas.drawLine(titleRectF.right, canvas.getHeight() - padding - 0.5f * mm / 2, canvas.getWidth() - padding, canvas.getHeight() - padding - 0.5f * mm / 2, paint);
        canvas.drawLine(canvas.getWidth() - padding - 0.5f * mm / 2, top, canvas.getWidth() - padding - 0.5f * mm / 2, canvas.getHeight() - padding, paint);

        paint.setColor(Color.BLACK);
        paint.setTextSize(14);
        canvas.drawText(hmmg, titleRectF.right + 3 * mm, top + 2 * mm - paint.ascent(), paint);
        // draw header
        String timeRegax = mContext.getString(R.string.pdf_time_format);
        // The time column is as wide as the format pattern text, measured while the paint is still
        // at size 14, plus 3 mm on each side; the remaining header width is split into six equal
        // columns.
        float timeWidth = paint.measureText(timeRegax) + 3 * 2 * mm;
        float offSetHor = (headerRectF.width() - timeWidth) / 6;
        paint.setTextSize(12);
        float dataTop = headerRectF.bottom + 5 * mm - paint.ascent();
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(time, titleRectF.right + timeWidth / 2, dataTop, paint);
        // Each header sits at the centre of its column, at odd multiples of half a column width
        // past the time column.
        canvas.drawText(pulse, titleRectF.right + timeWidth + offSetHor / 2, dataTop, paint);
        canvas.drawText(systolic, titleRectF.right + timeWidth + offSetHor * 3 / 2, dataTop, paint);
        canvas.drawText(reference, titleRectF.right + timeWidth + offSetHor * 5 / 2, dataTop, paint);
        canvas.drawText(diastolic, titleRectF.right + timeWidth + offSetHor * 7 / 2, dataTop, paint);
        canvas.drawText(reference, titleRectF.right + timeWidth + offSetHor * 9 / 2, dataTop, paint);
        canvas.drawText(unit, titleRectF.right + timeWidth + offSetHor * 11 / 2, dataTop, paint);
        // draw data
        if (mData == null || mData.isEmpty()) {
            return;
        }

        float dataHeight = titleRectF.height() - headerRectF.height() - dataHight - padding;
        // Number of rows that fit below the header, each taking a text line plus at least 5 mm;
        // span then spreads the leftover height evenly as the gap between rows.
        int personCount = (int) (dataHeight / (dataHight + 5 * mm));
        float span = (dataHeight - dataHight * personCount) / personCount;
        float dTop = headerRectF.bottom + padding + dataHight;
        // Rows stop at whichever comes first, the page capacity or the end of the history list, so
        // further readings are left off the page.
        for (int i = 0; i < personCount && i < mData.size(); i++) {
            float top1 = dTop + (i) * span + (i) * dataHight - paint.ascent();
            BloodPressurePdfData data = mData.get(i);
            canvas.drawText(DateFormat.format(timeRegax, data.getTimeInMillis()).toString(), titleRectF.right + timeWidth / 2, top1, paint);
            canvas.drawText(String.valueOf(data.getHr()), titleRectF.right + timeWidth + offSetHor / 2, top1, paint);
            canvas.drawText(String.valueOf(data.getSystolic()), titleRectF.right + timeWidth + offSetHor * 3 / 2, top1, paint);
            canvas.drawText("<140", titleRectF.right + timeWidth + offSetHor * 5 / 2, top1, paint);
            canvas.drawText(String.valueOf(data.getDiastolic()), titleRectF.right + timeWidth + offSetHor * 7 / 2, top1, paint);
            canvas.drawText("<90", titleRectF.right + timeWidth + offSetHor * 9 / 2, top1, paint);
            canvas.drawText(heightUnit, titleRectF.right + timeWidth + offSetHor * 11 / 2, top1, paint);
        }

    }

    private float drawCheckResult(Canvas canvas, float top) {
        top += (4 * mm);
        String checkReport = mContext.getString(R.string.pdf_check_result);
        String project = mContext.getString(R.string.pdf_blood_pressure_project);
        String reference = mContext.getString(R.string.pdf_blood_pressure_reference);
        String unit = mContext.getString(R.string.pdf_blood_pressure_unit);
        String pulse = mContext.getString(R.string.pdf_blood_pressure_pulse);
        String systolic = mContext.getString(R.string.pdf_blood_pressure_systolic);
        String diastolic = mContext.getString(R.string.pdf_blood_pressure_diastolic);

        // draw title
        float hSplitSize = 2 * mm;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(14);
        float textHeight = getTextHeight(paint);
        // The stripe height covers three text lines plus 19 mm, which fits the header band, the
        // column titles and one value row.
        RectF titleRectF = new RectF(padding, top, padding + hSplitSize + hSplitSize, top + textHeight * 3 + 19 * mm);
        paint.setColor(Color.rgb(1, 25, 147));
        canvas.drawRect(titleRectF, paint);
        RectF headerRectF = new RectF(titleRectF.right, top, canvas.getWidth() - padding, top + hSplitSize * 2 + textHeight);
        paint.setColor(Color.rgb(214, 213, 213));
        canvas.drawRect(headerRectF, paint);
        paint.setColor(Color.rgb(64, 127, 174));
        paint.setStrokeWidth(0.5f * mm);
        canvas.drawLine(titleRectF.right, top + 0.5f * mm / 2, canvas.getWidth() - padding, top + 0.5f * mm / 2, paint);
        canvas.drawLine(titleRectF.right, top + titleRectF.height() - 0.5f * mm / 2, canvas.getWidth() - padding, top + titleRectF.height() - 0.5f * mm / 2, paint);
        canvas.drawLine(canvas.getWidth() - padding - 0.5f * mm / 2, top, canvas.getWidth() - padding - 0.5f * mm / 2, top + titleRectF.height(), paint);
        paint.setColor(Color.BLACK);
        canvas.drawText(checkReport, titleRectF.right + 3 * mm, top + 2 * mm - paint.ascent(), paint);
        float offSetHor = titleRectF.right;
        // The header width is split into seven equal columns, with each text centred at an odd
        // multiple of half a column.
        float offSetHorV = headerRectF.width() / 7;
        float dataTop;
        dataTop = headerRectF.bottom + 5 * mm - paint.ascent();
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(project, offSetHor + (offSetHorV / 2), dataTop, paint);
        canvas.drawText(pulse, offSetHor + (offSetHorV * 3 / 2), dataTop, paint);
        canvas.drawText(systolic, offSetHor + (offSetHorV * 5 / 2), dataTop, paint);
        canvas.drawText(reference, offSetHor + (offSetHorV * 7 / 2), dataTop, paint);
        canvas.drawText(diastolic, offSetHor + (offSetHorV * 9 / 2), dataTop, paint);
        canvas.drawText(reference, offSetHor + (offSetHorV * 11 / 2), dataTop, paint);
        canvas.drawText(unit, offSetHor + (offSetHorV * 13 / 2), dataTop, paint);
        // The value row sits one margin plus one text line below the header band, under the column
        // titles.
        dataTop = headerRectF.bottom + padding + textHeight - paint.ascent();
        canvas.drawText(mContext.getString(R.string.pdf_blood_pressure), offSetHor + (offSetHorV / 2), dataTop, paint);
        canvas.drawText(String.valueOf(mCurrentData.getHr()), offSetHor + (offSetHorV * 3 / 2), dataTop, paint);
        canvas.drawText(String.valueOf(mCurrentData.getSystolic()), offSetHor + (offSetHorV * 5 / 2), dataTop, paint);
        // The reference columns show fixed limits, matching the 140 and 90 thresholds used by the
        // pie charts.
        canvas.drawText("<140", offSetHor + (offSetHorV * 7 / 2), dataTop, paint);
        canvas.drawText(String.valueOf(mCurrentData.getDiastolic()), offSetHor + (offSetHorV * 9 / 2), dataTop, paint);
        canvas.drawText("<90", offSetHor + (offSetHorV * 11 / 2), dataTop, paint);
        canvas.drawText(mContext.getString(R.string.pdf_unit_hmmg), offSetHor + (offSetHorV * 13 / 2), dataTop, paint);
        return titleRectF.bottom;
    }

    private float drawPatientInfo(Canvas canvas, float top) {
        top += (4 * mm);
        String basicInfo = mContext.getString(R.string.pdf_patient_info);
        String info1 = mContext.getString(R.string.pdf_patient_name, name);
        String info2 = mContext.getString(R.string.pdf_patient_age, age);
        String info3 = mContext.getString(R.string.pdf_patient_sex, sex);
        String info4 = mContext.getString(R.string.pdf_patient_idcard, idcard);
        String info5 = mContext.getString(R.string.pdf_patient_address, address);
        String info6 = mContext.getString(R.string.pdf_patient_phone, phone);
        String info7 = mContext.getString(R.string.pdf_patient_device, deviceName);
        String info8 = mContext.getString(R.string.pdf_patient_medication, medication);
        // The check time is formatted with the same localized pattern that the history table uses
        // for its time column.
        String info9 = mContext.getString(R.string.pdf_test_time, DateFormat.format(mContext.getString(R.string.pdf_time_format), checkTime));

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(12);
        float textHeight = getTextHeight(paint);

        paint.setTextSize(14);
        // The stripe height covers three 12-point lines, the 14-point heading, one margin and 12
        // mm of gaps, which fits the three info rows.
        RectF titleRectF = new RectF(padding, top, padding + 2 * mm + 2 * mm, top + 3f * textHeight + getTextHeight(paint) + padding + 12f * mm);
        paint.setColor(Color.rgb(1, 25, 147));
        canvas.drawRect(titleRectF, paint);
        RectF headerRectF = new RectF(titleRectF.right, top, canvas.getWidth() - padding, top + 4 * mm + textHeight);
        paint.setColor(Color.rgb(214, 213, 213));
        canvas.drawRect(headerRectF, paint);
        paint.setColor(Color.rgb(64, 127, 174));
        paint.setStrokeWidth(0.5f * mm);
        canvas.drawLine(titleRectF.right, top + 0.5f * mm / 2, canvas.getWidth() - padding, top + 0.5f * mm / 2, paint);
        canvas.drawLine(titleRectF.right, top + titleRectF.height() - 0.5f * mm / 2, canvas.getWidth() - padding, top + titleRectF.height() - 0.5f * mm / 2, paint);
        canvas.drawLine(canvas.getWidth() - padding - 0.5f * mm / 2, top, canvas.getWidth() - padding - 0.5f * mm / 2, top + titleRectF.height(), paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(14);
        paint.setColor(Color.BLACK);
        canvas.drawText(basicInfo, titleRectF.right + 3 * mm, top + 2 * mm - paint.ascent(), paint);
        paint.setTextSize(12);
        float offSetHor = titleRectF.right;
        float dataTop;
        dataTop = headerRectF.bottom + 5 * mm - paint.ascent();
        // Info rows use fixed horizontal offsets in mm from the stripe, so long values can run
        // into the next field.
        canvas.drawText(info1, offSetHor + 3 * mm, dataTop, paint);
        canvas.drawText(info2, offSetHor + mm * 53, dataTop, paint);
        canvas.drawText(info3, offSetHor + mm * 83, dataTop, paint);
        canvas.drawText(info4, offSetHor + mm * 123, dataTop, paint);
        // The second row sits one margin plus one text line below the header band, and the third
        // row sits 5 mm and another line lower still.
        dataTop = headerRectF.bottom + padding + textHeight - paint.ascent();
        canvas.drawText(info5, offSetHor + 3 * mm, dataTop, paint);
        canvas.drawText(info6, offSetHor + mm * 65, dataTop, paint);
        canvas.drawText(info7, offSetHor + mm * 123, dataTop, paint);
        dataTop = headerRectF.bottom + 5 * mm + padding + textHeight + textHeight - paint.ascent();
        canvas.drawText(info8, offSetHor + 3 * mm, dataTop, paint);
        canvas.drawText(info9, offSetHor + mm * 123, dataTop, paint);
        return titleRectF.bottom;
    }

    private float drawTitle(Canvas canvas) {
        String title = mContext.getString(R.string.pdf_blood_pressure_report);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(16);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(title, canvas.getWidth() / 2f, padding - paint.ascent(), paint);
        // Returns the bottom of the title line, which drawPatientInfo uses as its starting y.
        return padding + (getTextHeight(paint));
    }

    private float getTextHeight(@NonNull Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // ascent is negative, so descent minus ascent gives the full positive line height used for
        // vertical spacing across the pages.
        return (fontMetrics.descent - paint.ascent());
    }

    /**
     * Per-day bucket for the trend chart; year, month and day come from Calendar fields, so month
     * is zero-based.
     */
    class PressureChartData {
        int year;
        int month;
        int dayOfMonth;
        int max;
        /**
         * min starts at the largest int so that the first added reading always replaces it, while
         * max starts at 0.
         */
        int min = Integer.MAX_VALUE;
        int pulseSum;
        int pulseCount;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Equality compares only the date, so indexOf in drawPressureChart matches any bucket
            // for the same day whatever its values.
            if (o == null || getClass() != o.getClass()) return false;
            PressureChartData that = (PressureChartData) o;
            return year == that.year &&
                    month == that.month &&
                    dayOfMonth == that.dayOfMonth;
        }

        @NonNull
        @Override
        public String toString() {
            return "PressureChartData{" +
                    "year=" + year +
                    ", month=" + month +
                    ", dayOfMonth=" + dayOfMonth +
                    ", max=" + max +
                    ", min=" + min +
                    ", pulseSum=" + pulseSum +
                    ", pulseCount=" + pulseCount +
                    '}';
        }

        public void setDate(@NonNull Calendar calendar) {
            // Only the date fields are copied; the time of day of the reading is dropped.
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        }

        /**
         * Pulse is summed and counted for the daily average. max and min span the systolic and
         * diastolic values of every reading added for the day.
         */
        public void addData(@NonNull BloodPressurePdfData data) {
            max = Math.max(max, Math.max(data.getSystolic(), data.getDiastolic()));
            min = Math.min(min, Math.min(data.getSystolic(), data.getDiastolic()));
            pulseSum += data.getHr();
            pulseCount++;
        }

        public int getAveragePulse() {
            // Integer division truncates, so pulses 72 and 75 average to 73; pulseCount is at
            // least 1 because a bucket gets addData right after it is created.
            return pulseSum / pulseCount;
        }
    }

}
