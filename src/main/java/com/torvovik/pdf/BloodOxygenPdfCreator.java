/*
 * Builds a blood oxygen report as an Android PdfDocument and writes it to the file path given at
 * construction. Callers fill state through the chained setters for patient details, the current
 * reading and the history list, then call createPdf, which opens a fresh document, runs draw and
 * writes the bytes out. draw stacks four sections down the first page; each section after the
 * title takes the previous section's bottom y and returns its own. The history drawer finishes
 * that page and adds continuation pages while rows remain. All drawers share the mm and padding
 * units, the context used for localized strings, and the open document.
 */
package com.torvovik.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torvovik.blecore.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Blood oxygen check PDF create.
 */
public class BloodOxygenPdfCreator {

    // Layout unit, roughly one millimetre in PDF points.
    private final float mm = 2.8333333F;
    /**
     * Page margin used on every side and as extra vertical spacing inside sections, 10 * 2.8333 ≈
     * 28.33 points.
     */
    private final float padding = 10 * mm;

    /**
     * Source of every label, unit and time-format string drawn on the pages.
     */
    private Context mContext;

    /**
     * Current reading shown in the check-result section; stays 0 if setCurrentData is never
     * called.
     */
    private int mBloodOxygen;
    private int mPulse;

    /**
     * Output file, opened only after all pages have been drawn, so a drawing failure leaves no new
     * file behind.
     */
    private String path;
    /**
     * Created anew by each createPdf call and shared by the drawers, which start and finish pages
     * on it.
     */
    private PdfDocument document;

    /**
     * Patient fields filled by setPatientInfo, with nullable strings turned into empty strings,
     * and read only by drawPatientInfo.
     */
    private String name;
    private int age;
    private String sex;
    private String idcard;
    private String address;
    private String phone;
    private String deviceName;
    private String medication;
    /**
     * Epoch milliseconds, formatted with the pdf_time_format pattern when drawn.
     */
    private long checkTime;

    /**
     * History rows kept by reference and drawn in list order when createPdf runs, so later changes
     * to the list before that call show up in the report.
     */
    private List<BloodOxygenPdfData> data;

    /**
     * Create PDF Build.
     *
     * @param context The context.
     * @param path    The path save Generate the PDF name path.
     */
    public BloodOxygenPdfCreator(Context context, String path) {
        // Rejects both null and "" paths here, so createPdf never opens a stream on an empty name.
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("pdfPath should be not null");
        }

        mContext = context;
        this.path = path;
    }

    /**
     * Set the Patient info.
     *
     * @param name       The name.
     * @param age        The age.
     * @param sex        The sex.
     * @param idcard     The IDCard.
     * @param address    The address.
     * @param phone      The phone (mobile).
     * @param deviceName The device name.
     * @param medication The medication.
     * @param checkTime  The check time.
     */
    public BloodOxygenPdfCreator setPatientInfo(@NonNull String name, int age, @NonNull String sex,
                                                @Nullable String idcard, @Nullable String address, @Nullable String phone,
                                                @NonNull String deviceName, @Nullable String medication, long checkTime) {
        this.name = name;
        this.age = age;
        this.sex = sex;
        // The four nullable fields become empty strings, so the formatted labels show a blank
        // value instead of the text null.
        this.idcard = idcard == null ? "" : idcard;
        this.address = address == null ? "" : address;
        this.phone = phone == null ? "" : phone;
        this.deviceName = deviceName;
        this.medication = medication == null ? "" : medication;
        this.checkTime = checkTime;
        return this;
    }

    /**
     * Set current data.
     */
    public BloodOxygenPdfCreator setCurrentData(@NonNull BloodOxygenPdfData data) {
        // Only pulse and oxygen are copied; the item's timestamp is not used, and later changes to
        // the passed object do not affect the report.
        mPulse = data.getPulse();
        mBloodOxygen = data.getBloodOxygen();
        return this;
    }

    /**
     * Set history data.
     *
     * @param data The history data.
     */
    public BloodOxygenPdfCreator setHistoryData(List<BloodOxygenPdfData> data) {
        // A null or empty list is allowed; the history section then shows only its header row.
        this.data = data;
        return this;
    }

    /**
     * Create PDF file.
     *
     * @return true if create success else false.
     */
    public boolean createPdf() {
        // Stays null if drawing throws, so the finally block only closes a stream that was
        // actually opened.
        FileOutputStream os = null;

        try {
            // A fresh document per call means createPdf can run again after the previous document
            // was closed.
            document = new PdfDocument();
            draw();

            // Writing needs every page finished first, which drawHistoryData and drawHistoryExtra
            // guarantee before returning.
            os = new FileOutputStream(path);
            document.writeTo(os);
        } catch (Exception e) {
            // Any failure in drawing, opening or writing ends here; the finally block still closes
            // the stream and document before false is returned.
            e.printStackTrace();
            return false;
        } finally {
            // Closing errors are only logged and do not change the result, so true can be returned
            // even when close fails.
            try {
                if (os != null) {
                    os.close();
                }

                if (document != null) {
                    document.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }


    /**
     * Only the first page is started here; drawHistoryData owns finishing it, because PdfDocument
     * allows just one open page and continuation pages must be started after it closes.
     */
    private void draw() {
        PdfDocument.PageInfo info = PdfPageFactory.createPageInfo();
        PdfDocument.Page page = document.startPage(info);
        Canvas canvas = page.getCanvas();

        // Y positions chain: the title returns padding plus its text height, and each section adds
        // a 4mm gap before drawing, then returns its own bottom edge.
        float top = drawTitle(canvas);
        top = drawPatientInfo(canvas, top);
        top = drawCheckResult(canvas, top);
        drawHistoryData(canvas, page, top);
    }

    /**
     * Draws the history table on the rest of the first page, finishes that page and, if rows
     * remain, continues them through drawHistoryExtra starting at the first undrawn index.
     */
    private void drawHistoryData(Canvas canvas, PdfDocument.Page page, float top) {
        // The 4mm gap separates this section from the check-result block above it.
        top += 4 * mm;

        String title = mContext.getString(R.string.pdf_blood_oxygen_history);
        String time = mContext.getString(R.string.pdf_blood_oxygen_time);
        String oxygen = mContext.getString(R.string.pdf_blood_oxygen);
        String reference = mContext.getString(R.string.pdf_blood_oxygen_reference);
        String pulse = mContext.getString(R.string.pdf_blood_oxygen_pulse);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        textPaint.setTextSize(14);
        float textHeight = getTextHeight(textPaint);
        textPaint.setTextSize(12);
        float historyTextHeight = getTextHeight(textPaint);
        // The blue side bar runs down to the bottom margin, so the table fills all remaining
        // height on the page.
        RectF left = new RectF(padding, top, padding + 4 * mm, canvas.getHeight() - padding);
        textPaint.setColor(Color.rgb(0x01, 0x19, 0x93));
        canvas.drawRect(left, textPaint);
        // The grey header band is as tall as a 14-size title plus 4mm, matching the title's 2mm
        // inset from the top.
        RectF rect = new RectF(padding + 4 * mm, top, canvas.getWidth() - padding, top + 4 * mm + textHeight);
        textPaint.setColor(Color.rgb(0xd6, 0xd5, 0xd5));
        canvas.drawRect(rect, textPaint);
        textPaint.setColor(Color.rgb(0x40, 0x7f, 0xae));
        textPaint.setStrokeWidth(0.5f * mm);
        // Lines are 0.5mm thick and are offset by 0.25mm (half the stroke) so that each border
        // sits inside the section edge instead of straddling it.
        canvas.drawLine(padding + 4 * mm, top + 0.25f * mm, canvas.getWidth() - padding, top + 0.25f * mm, textPaint);
        canvas.drawLine(padding + 4 * mm, canvas.getHeight() - padding - 0.25f * mm, canvas.getWidth() - padding, canvas.getHeight() - padding - 0.25f * mm, textPaint);
        canvas.drawLine(canvas.getWidth() - padding - 0.25f * mm, top, canvas.getWidth() - padding - 0.25f * mm, canvas.getHeight() - padding, textPaint);

        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(14);
        // Subtracting the negative ascent turns the wanted top of the text (2mm below the section
        // top) into a baseline.
        canvas.drawText(title, left.right + 3 * mm, top + 2 * mm - textPaint.ascent(), textPaint);

        String formatStr = mContext.getString(R.string.pdf_time_format);
        // The time column's width is the width of the format pattern itself at size 14, plus 3mm
        // of margin on each side.
        float maxTimeLen = textPaint.measureText(formatStr) + 6 * mm;
        // The other four columns share the remaining width equally; column k's centre is
        // left.right + maxTimeLen + (2k + 1) * eachLen / 2.
        float eachLen = (rect.width() - maxTimeLen) / 4;

        textPaint.setTextSize(12);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Column headings are centred, and their tops sit 5mm below the header band.
        canvas.drawText(time, left.right + maxTimeLen / 2, rect.bottom + 5 * mm - textPaint.ascent(), textPaint);
        canvas.drawText(oxygen, left.right + maxTimeLen + eachLen / 2, rect.bottom + 5 * mm - textPaint.ascent(), textPaint);
        canvas.drawText(reference, left.right + maxTimeLen + 3 * eachLen / 2, rect.bottom + 5 * mm - textPaint.ascent(), textPaint);
        canvas.drawText(pulse, left.right + maxTimeLen + 5 * eachLen / 2, rect.bottom + 5 * mm - textPaint.ascent(), textPaint);
        canvas.drawText(reference, left.right + maxTimeLen + 7 * eachLen / 2, rect.bottom + 5 * mm - textPaint.ascent(), textPaint);

        // A null or empty list skips the rows but still finishes the page in the else branch.
        if (data != null && !data.isEmpty()) {
            // Number of rows that fit below the header, and the gap between them.
            float bottomTextHeight = left.height() - rect.height() - historyTextHeight - padding;
            // Each row needs at least 5mm plus one text height; for example, with 100 points free
            // and a 14-point row height, 100 / (14.17 + 14) gives 3 rows.
            int num = (int) (bottomTextHeight / (mm * 5 + historyTextHeight));
            // Leftover space is shared out as the gap between rows; in that example (100 - 3 * 14)
            // / 3 ≈ 19.33 points.
            float topPadding = (bottomTextHeight - num * historyTextHeight) / num;

            // The first row starts one row height plus the padding below the header band, leaving
            // room for the column headings.
            float textTop = rect.bottom + historyTextHeight + padding;
            for (int i = 0; i < num && i < data.size(); i++) {
                // Row i's top is textTop + i * (gap + row height); subtracting the ascent makes
                // that top into a baseline.
                float textBottom = textTop + i * topPadding + i * historyTextHeight - textPaint.ascent();

                BloodOxygenPdfData item = data.get(i);
                canvas.drawText(DateFormat.format(formatStr, item.getTimeInMillis()).toString(), left.right + maxTimeLen / 2, textBottom, textPaint);
                canvas.drawText(String.valueOf(item.getBloodOxygen()), left.right + maxTimeLen + eachLen / 2, textBottom, textPaint);
                // The reference columns are fixed text, the same on every row, whatever the
                // measured values are.
                canvas.drawText(">" + 94, left.right + maxTimeLen + 3 * eachLen / 2, textBottom, textPaint);
                canvas.drawText(String.valueOf(item.getPulse()), left.right + maxTimeLen + 5 * eachLen / 2, textBottom, textPaint);
                canvas.drawText("60-100", left.right + maxTimeLen + 7 * eachLen / 2, textBottom, textPaint);
            }

            // The page must be finished before drawHistoryExtra can start another one.
            document.finishPage(page);
            // Rows 0 to num - 1 are on this page, so continuation starts at index num.
            if (num < data.size()) {
                drawHistoryExtra(num);
            }
        } else {
            // Both branches finish the page, so draw always returns with no page open.
            document.finishPage(page);
        }
    }

    /**
     * Draws one continuation page of history rows from index start, finishes it, then calls itself
     * with the next start index until the list is used up, one call per page.
     */
    private void drawHistoryExtra(int start) {
        PdfDocument.PageInfo info = PdfPageFactory.createPageInfo();
        PdfDocument.Page page = document.startPage(info);
        Canvas canvas = page.getCanvas();

        String title = mContext.getString(R.string.pdf_blood_oxygen_history);
        String time = mContext.getString(R.string.pdf_blood_oxygen_time);
        String oxygen = mContext.getString(R.string.pdf_blood_oxygen);
        String reference = mContext.getString(R.string.pdf_blood_oxygen_reference);
        String pulse = mContext.getString(R.string.pdf_blood_oxygen_pulse);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        textPaint.setTextSize(14);
        float textHeight = getTextHeight(textPaint);
        textPaint.setTextSize(12);
        float historyTextHeight = getTextHeight(textPaint);
        // With no sections above it, the table starts at the top margin, so more rows fit here
        // than on the first page.
        RectF left = new RectF(padding, padding, padding + 4 * mm, canvas.getHeight() - padding);
        textPaint.setColor(Color.rgb(0x01, 0x19, 0x93));
        canvas.drawRect(left, textPaint);
        RectF rect = new RectF(padding + 4 * mm, padding, canvas.getWidth() - padding, padding + 4 * mm + textHeight);
        textPaint.setColor(Color.rgb(0xd6, 0xd5, 0xd5));
        canvas.drawRect(rect, textPaint);
        textPaint.setColor(Color.rgb(0x40, 0x7f, 0xae));
        textPaint.setStrokeWidth(0.5f * mm);
        canvas.drawLine(padding + 4 * mm, padding + 0.25f * mm, canvas.getWidth() - padding, padding + 0.25f * mm, textPaint);
        canvas.drawLine(padding + 4 * mm, canvas.getHeight() - padding - 0.25f * mm, canvas.getWidth() - padding, canvas.getHeight() - padding - 0.25f * mm, textPaint);
        canvas.drawLine(canvas.getWidth() - padding - 0.25f * mm, padding, canvas.getWidth() - padding - 0.25f * mm, canvas.getHeight() - padding, textPaint);

        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(14);
        canvas.drawText(title, left.right + 3 * mm, rect.top + 2 * mm - textPaint.ascent(), textPaint);

        String formatStr = mContext.getString(R.string.pdf_time_format);
        float maxTimeLen = textPaint.measureText(formatStr) + 6 * mm;
        float eachLen = (rect.width() - maxTimeLen) / 4;

        textPaint.setTextSize(12);
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(time, left.right + maxTimeLen / 2, rect.bottom + 5 * mm - textPaint.ascent(), textPaint);
        canvas.drawText(oxygen, left.right + maxTimeLen + eachLen / 2, rect.bottom + 5 * mm - textPaint.ascent(), textPaint);
        canvas.drawText(reference, left.right + maxTimeLen + 3 * eachLen / 2, rect.bottom + 5 * mm - textPaint.ascent(), textPaint);
        canvas.drawText(pulse, left.right + maxTimeLen + 5 * eachLen / 2, rect.bottom + 5 * mm - textPaint.ascent(), textPaint);
        canvas.drawText(reference, left.right + maxTimeLen + 7 * eachLen / 2, rect.bottom + 5 * mm - textPaint.ascent(), textPaint);

        // Guards against an index already past the end, finishing the header-only page so no page
        // is left open.
        if (start >= data.size()) {
            document.finishPage(page);
            return;
        }

        // Same row-fitting rule as on the first page, with the free height measured from the top
        // margin.
        float bottomTextHeight = left.height() - rect.height() - historyTextHeight - padding;
        int num = (int) (bottomTextHeight / (mm * 5 + historyTextHeight));
        float topPadding = (bottomTextHeight - num * historyTextHeight) / num;

        float textTop = rect.bottom + historyTextHeight + padding;
        // The loop stops at either the page's row capacity or the end of the list, whichever comes
        // first.
        for (int i = 0; i < num && start + i < data.size(); i++) {
            float textBottom = textTop + i * topPadding + i * historyTextHeight - textPaint.ascent();

            // Row i on this page is element start + i of the whole history list.
            BloodOxygenPdfData item = data.get(start + i);
            canvas.drawText(DateFormat.format(formatStr, item.getTimeInMillis()).toString(), left.right + maxTimeLen / 2, textBottom, textPaint);
            canvas.drawText(String.valueOf(item.getBloodOxygen()), left.right + maxTimeLen + eachLen / 2, textBottom, textPaint);
            canvas.drawText(">" + 94, left.right + maxTimeLen + 3 * eachLen / 2, textBottom, textPaint);
            canvas.drawText(String.valueOf(item.getPulse()), left.right + maxTimeLen + 5 * eachLen / 2, textBottom, textPaint);
            canvas.drawText("60-100", left.right + maxTimeLen + 7 * eachLen / 2, textBottom, textPaint);
        }

        // Finished before the recursive call, because only one page may be open at a time.
        document.finishPage(page);

        // For example, with start 10 and 25 rows fitting per page, a list of 40 items leads to one
        // more call with start 35.
        if (num + start < data.size()) {
            drawHistoryExtra(num + start);
        }
    }

    /**
     * Draws a four-column table of item, result, reference and unit, with one row for pulse and
     * one for blood oxygen, and returns the y of the section's bottom edge.
     */
    private float drawCheckResult(Canvas canvas, float top) {
        top += 4 * mm;

        String title = mContext.getString(R.string.pdf_check_result);
        String item = mContext.getString(R.string.pdf_blood_oxygen_project);
        String result = mContext.getString(R.string.pdf_blood_oxygen_result);
        String reference = mContext.getString(R.string.pdf_blood_oxygen_reference);
        String unit = mContext.getString(R.string.pdf_blood_oxygen_unit);
        String pulse = mContext.getString(R.string.pdf_blood_oxygen_pulse);
        String oxygen = mContext.getString(R.string.pdf_blood_oxygen);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        textPaint.setTextSize(14);
        float textHeight = getTextHeight(textPaint);
        // The section is 4 text heights plus 22mm tall: header band (h + 4mm), a 5mm gap, the
        // headings row, then the two value rows.
        RectF left = new RectF(padding, top, padding + 4 * mm, top + (4 * textHeight + 22 * mm));
        textPaint.setColor(Color.rgb(0x01, 0x19, 0x93));
        canvas.drawRect(left, textPaint);
        RectF rect = new RectF(padding + 4 * mm, top, canvas.getWidth() - padding, top + textHeight + 4 * mm);
        textPaint.setColor(Color.rgb(0xd6, 0xd5, 0xd5));
        canvas.drawRect(rect, textPaint);
        textPaint.setColor(Color.rgb(0x40, 0x7f, 0xae));
        textPaint.setStrokeWidth(0.5f * mm);
        canvas.drawLine(padding + 4 * mm, top + 0.25f * mm, canvas.getWidth() - padding, top + 0.25f * mm, textPaint);
        canvas.drawLine(padding + 4 * mm, top + (4 * textHeight + 22 * mm) - 0.25f * mm, canvas.getWidth() - padding, top + (4 * textHeight + 22 * mm) - 0.25f * mm, textPaint);
        canvas.drawLine(canvas.getWidth() - padding - 0.25f * mm, top, canvas.getWidth() - padding - 0.25f * mm, top + (4 * textHeight + 22 * mm), textPaint);

        textPaint.setColor(Color.BLACK);
        canvas.drawText(title, left.right + 3 * mm, top + 2 * mm - textPaint.ascent(), textPaint);

        // Four equal columns across the band's width; each value is centred in its column.
        float eachLen = rect.width() / 4;

        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(item, left.right + eachLen / 2, rect.bottom + 5 * mm - textPaint.ascent(), textPaint);
        canvas.drawText(result, left.right + 3 * eachLen / 2, rect.bottom + 5 * mm - textPaint.ascent(), textPaint);
        canvas.drawText(reference, left.right + 5 * eachLen / 2, rect.bottom + 5 * mm - textPaint.ascent(), textPaint);
        canvas.drawText(unit, left.right + 7 * eachLen / 2, rect.bottom + 5 * mm - textPaint.ascent(), textPaint);
        // The pulse row's top is padding (10mm) plus one text height below the header band, which
        // leaves 5mm under the headings row.
        canvas.drawText(pulse, left.right + eachLen / 2, rect.bottom + padding + textHeight - textPaint.ascent(), textPaint);
        canvas.drawText(String.valueOf(mPulse), left.right + 3 * eachLen / 2, rect.bottom + padding + textHeight - textPaint.ascent(), textPaint);
        canvas.drawText("60-100", left.right + 5 * eachLen / 2, rect.bottom + padding + textHeight - textPaint.ascent(), textPaint);
        canvas.drawText(mContext.getString(R.string.pdf_unit_bpm), left.right + 7 * eachLen / 2, rect.bottom + padding + textHeight - textPaint.ascent(), textPaint);
        // The oxygen row is another 5mm plus one text height lower; its text ends at top + 4h +
        // 19mm, leaving a 3mm margin above the bottom border.
        canvas.drawText(oxygen, left.right + eachLen / 2, rect.bottom + 15 * mm + 2 * textHeight - textPaint.ascent(), textPaint);
        canvas.drawText(String.valueOf(mBloodOxygen), left.right + 3 * eachLen / 2, rect.bottom + 15 * mm + 2 * textHeight - textPaint.ascent(), textPaint);
        canvas.drawText(">" + 94, left.right + 5 * eachLen / 2, rect.bottom + 15 * mm + 2 * textHeight - textPaint.ascent(), textPaint);
        canvas.drawText(mContext.getString(R.string.pdf_unit_percent), left.right + 7 * eachLen / 2, rect.bottom + 15 * mm + 2 * textHeight - textPaint.ascent(), textPaint);

        // The returned bottom edge is where drawHistoryData adds its 4mm gap.
        return top + (4 * textHeight + 22 * mm);
    }

    /**
     * Draws the patient block: a title band, then three rows of labelled fields at fixed
     * horizontal offsets from the side bar, and returns the section's bottom y.
     */
    private float drawPatientInfo(Canvas canvas, float top) {
        top += 4 * mm;

        String title = mContext.getString(R.string.pdf_patient_info);
        String name = mContext.getString(R.string.pdf_patient_name, this.name);
        String age = mContext.getString(R.string.pdf_patient_age, this.age);
        String sex = mContext.getString(R.string.pdf_patient_sex, this.sex);
        String idcard = mContext.getString(R.string.pdf_patient_idcard, this.idcard);
        String address = mContext.getString(R.string.pdf_patient_address, this.address);
        String phone = mContext.getString(R.string.pdf_patient_phone, this.phone);
        String deviceName = mContext.getString(R.string.pdf_patient_device, this.deviceName);
        String medication = mContext.getString(R.string.pdf_patient_medication, this.medication);
        // The check time uses the same format string as the history table's time column.
        String checkTime = mContext.getString(R.string.pdf_test_time, DateFormat.format(mContext.getString(R.string.pdf_time_format), this.checkTime));

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        textPaint.setTextSize(12);
        float textHeight = getTextHeight(textPaint);
        textPaint.setTextSize(14);
        float titleHeight = getTextHeight(textPaint);
        // Height is one 14-size title height plus three 12-size text heights plus 22mm, sized for
        // the three field rows below.
        RectF left = new RectF(padding, top, padding + 4 * mm, top + (titleHeight + 3 * textHeight + 22 * mm));
        textPaint.setColor(Color.rgb(0x01, 0x19, 0x93));
        canvas.drawRect(left, textPaint);
        // The band height uses the 12-size text height although the title is drawn at 14.
        RectF rect = new RectF(padding + 4 * mm, top, canvas.getWidth() - padding, top + textHeight + 4 * mm);
        textPaint.setColor(Color.rgb(0xd6, 0xd5, 0xd5));
        canvas.drawRect(rect, textPaint);
        textPaint.setColor(Color.rgb(0x40, 0x7f, 0xae));
        textPaint.setStrokeWidth(0.5f * mm);
        canvas.drawLine(padding + 4 * mm, top + 0.25f * mm, canvas.getWidth() - padding, top + 0.25f * mm, textPaint);
        canvas.drawLine(padding + 4 * mm, top + (titleHeight + 3 * textHeight + 22 * mm) - 0.25f * mm, canvas.getWidth() - padding, top + (titleHeight + 3 * textHeight + 22 * mm) - 0.25f * mm, textPaint);
        canvas.drawLine(canvas.getWidth() - padding - 0.25f * mm, top, canvas.getWidth() - padding - 0.25f * mm, top + (titleHeight + 3 * textHeight + 22 * mm), textPaint);

        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(14);
        textPaint.setColor(Color.BLACK);
        canvas.drawText(title, left.right + 3 * mm, top + 2 * mm - textPaint.ascent(), textPaint);

        textPaint.setTextSize(12);
        // Row one puts name, age, sex and the ID card at 3, 53, 83 and 123mm from the side bar;
        // long values can run into the next field.
        float bottom = rect.bottom + 5 * mm - textPaint.ascent();
        canvas.drawText(name, left.right + 3 * mm, bottom, textPaint);
        canvas.drawText(age, left.right + 53 * mm, bottom, textPaint);
        canvas.drawText(sex, left.right + 83 * mm, bottom, textPaint);
        canvas.drawText(idcard, left.right + 123 * mm, bottom, textPaint);

        // Row two starts 10mm plus one text height below the band, leaving 5mm under row one.
        bottom = rect.bottom + padding + textHeight - textPaint.ascent();
        canvas.drawText(address, left.right + 3 * mm, bottom, textPaint);
        canvas.drawText(phone, left.right + 65 * mm, bottom, textPaint);
        canvas.drawText(deviceName, left.right + 123 * mm, bottom, textPaint);

        // Row three is 5mm plus one text height below row two; the check time lines up with the ID
        // card and device columns at 123mm.
        bottom = rect.bottom + 15 * mm + 2 * textHeight - textPaint.ascent();
        canvas.drawText(medication, left.right + 3 * mm, bottom, textPaint);
        canvas.drawText(checkTime, left.right + 123 * mm, bottom, textPaint);

        // Returns the same bottom edge used for the side bar and border lines, so drawCheckResult
        // starts just after it.
        return top + (titleHeight + 3 * textHeight + 22 * mm);
    }

    /**
     * Draws the centred report title, with its top at the top margin, and returns the y just below
     * it.
     */
    private float drawTitle(Canvas canvas) {
        String title = mContext.getString(R.string.pdf_blood_oxygen_report);
        Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setColor(Color.BLACK);
        titlePaint.setTextSize(16);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        // Centre alignment makes x the midpoint of the page width.
        canvas.drawText(title, canvas.getWidth() / 2f, padding - titlePaint.ascent(), titlePaint);
        // The height is measured at size 16, so the next section starts below the title's descent.
        return getTextHeight(titlePaint) + padding;
    }

    /**
     * Line height for the paint's current text size; callers set the size first, then measure.
     */
    private float getTextHeight(@NonNull Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // The ascent is negative, so descent minus ascent is the full height from the top of the
        // ascent to the bottom of the descent.
        return (fontMetrics.descent - paint.ascent());
    }
}
