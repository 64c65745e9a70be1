/*
 * Builds a blood test report as a PDF file at a given path, with one or more pages. Callers set
 * patient details, the current reading and an optional history list through chained setters, then
 * call createPdf, which opens a PdfDocument, runs draw and writes the result. draw stacks sections
 * down the first page: title, patient info, current result, then a history table. Each section
 * returns its bottom y, and the next section starts below it. History rows that do not fit
 * continue on extra pages, and the constructor's type code picks both the title and the unit text
 * shown in the result and history sections.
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
 * The setter values and the open PdfDocument are kept in fields, so one instance builds one report
 * at a time.
 */
public class BloodSugarPdfCreator {
    private Context mContext;
    private String name;
    private int age;
    private String sex;
    private String idcard;
    private String address;
    private String phone;
    private String deviceName;
    private String medication;
    private long checkTime;
    private float mVaule;
    private String mDescription;
    private float mReferenceMin;
    private float mReferenceMax;
    private int mBloodSugarType;
    private String path;
    private List<BloodSugarPdfData> data;
    private PdfDocument document;
    /**
     * Layout unit: every offset below is a multiple of it, e.g. padding = 10 * 2.8333333 ≈ 28.33
     * page units.
     */
    private final float mm = 2.8333333f;
    /**
     * Page margin on all sides, and the x where each section's left bar starts. The draw methods
     * take a local parameter that is also named padding, so this value is always reached as
     * this.padding.
     */
    private final float padding = mm * 10f;
    /**
     * Set by draw from the type code before the result and history sections read it. It stays
     * empty for type codes other than 1, 2 and 3.
     */
    private String mUnit = "";

    /**
     * Throws IllegalArgumentException when path is null or empty, so createPdf always has a file
     * name to open. bloodSugarType 2 and 3 each select their own title, and any other value gets
     * the default title.
     */
    public BloodSugarPdfCreator(Context context, String path, int bloodSugarType) {
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("pdfPath should be not null");
        }
        this.mContext = context;
        this.path = path;
        this.mBloodSugarType = bloodSugarType;
    }

    /**
     * Optional fields that arrive as null are stored as empty strings, so the formatted labels in
     * drawPatientInfo show an empty value instead of the text "null". Returns this for chaining.
     */
    public BloodSugarPdfCreator setPatientInfo(@NonNull String name, int age, @NonNull String sex, @Nullable String idcard, @Nullable String address, @Nullable String phone, @NonNull String deviceName, @Nullable String medication, long checkTime) {
        this.name = name;
        this.age = age;
        this.sex = sex;
        this.idcard = idcard != null ? idcard : "";
        this.address = address != null ? address : "";
        this.phone = phone != null ? phone : "";
        this.deviceName = deviceName;
        this.medication = medication != null ? medication : "";
        this.checkTime = checkTime;
        return this;
    }

    /**
     * Copies the reading's fields at call time, so later changes to the passed object do not reach
     * the report. getDescription never returns null, so after this call mDescription is at least
     * an empty string.
     */
    public BloodSugarPdfCreator setCurrentData(BloodSugarPdfData data) {
        this.mVaule = data.getValue();
        this.mDescription = data.getDescription();
        this.mReferenceMin = data.getReferenceMin();
        this.mReferenceMax = data.getReferenceMax();
        return this;
    }

    /**
     * Keeps the list reference itself, and its rows are read in list order when createPdf runs. A
     * null or empty list gives a history header with no rows.
     */
    public BloodSugarPdfCreator setHistoryData(List<BloodSugarPdfData> data) {
        this.data = data;
        return this;
    }

    /**
     * Creates a fresh PdfDocument on each call, draws all pages, then writes them to path. Returns
     * true only when both drawing and writing complete; any exception is printed and the method
     * returns false. The finally block closes the stream and the document on both paths.
     */
    public boolean createPdf() {
        FileOutputStream fis = null;
        try {
            document = new PdfDocument();
            draw();
            fis = new FileOutputStream(path);
            document.writeTo(fis);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (document != null) {
                    document.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Order matters: each section starts below the y returned by the one before, and mUnit must be
     * set before drawCheckResult and drawHistoryData read it. drawHistoryData finishes this page,
     * so nothing can be drawn on it after that call.
     */
    private void draw() {
        PdfDocument.PageInfo pageInfo = PdfPageFactory.createPageInfo();
        PdfDocument.Page page = document.startPage(pageInfo);
        Canvas canvas = page.getCanvas();
        float padding = drawTitle(canvas);
        padding = drawPatientInfo(canvas, padding);
        // Types 1 and 3 share the same unit string, and type 2 uses its own.
        switch (mBloodSugarType) {
            case 1:
                mUnit = mContext.getString(R.string.pdf_unit_mmol);
                break;
            case 2:
                mUnit = mContext.getString(R.string.pdf_unit_ummol);
                break;
            case 3:
                mUnit = mContext.getString(R.string.pdf_unit_mmol);
                break;
        }
        padding = drawCheckResult(canvas, padding);
        drawHistoryData(canvas, page, padding);
    }

    /**
     * Draws the history frame on the first page, from the given y down to the bottom margin. It
     * fills the frame with as many rows as fit, finishes the page, and hands any remaining rows to
     * drawHistoryExtra.
     */
    private void drawHistoryData(Canvas canvas, PdfDocument.Page page, float padding) {
        // Leaves a 4-unit gap below the check-result section, the same gap the other sections use.
        padding += 4f * mm;
        String history = mContext.getString(R.string.pdf_blood_sugar_history);
        String dataTime = mContext.getString(R.string.pdf_blood_sugar_time);
        String type = mContext.getString(R.string.pdf_blood_sugar_type);
        String result = mContext.getString(R.string.pdf_blood_oxygen_result);
        String reference = mContext.getString(R.string.pdf_blood_oxygen_reference);
        String unit = mContext.getString(R.string.pdf_blood_sugar_unit);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(14f);
        // The header band height uses the 14-point line height, while the table rows use the
        // 12-point height.
        float textPadding = getTextHeight(paint);
        paint.setTextSize(12f);
        float textHeight2 = getTextHeight(paint);
        // The left bar runs from this section's top to the bottom margin, so the history frame
        // fills the rest of the page.
        RectF rect = new RectF(this.padding, padding, this.padding + mm * 4, canvas.getHeight() - this.padding);
        paint.setColor(Color.rgb(1, 25, 147));
        canvas.drawRect(rect, paint);
        RectF rect2 = new RectF(this.padding + mm * 4, padding, canvas.getWidth() - this.padding, padding + mm * 4 + textPadding);
        paint.setColor(Color.rgb(214, 213, 213));
        canvas.drawRect(rect2, paint);
        paint.setColor(Color.rgb(64, 127, 174));
        paint.setStrokeWidth(mm * 0.5f);
        // The lines along the top, bottom and right edges frame the section. Each is inset by half
        // the stroke width so the stroke stays inside the margin.
        canvas.drawLine(this.padding + mm * 4, padding + mm * 0.25f, canvas.getWidth() - this.padding, padding + mm * 0.25f, paint);
        canvas.drawLine(this.padding + mm * 4, canvas.getHeight() - this.padding - mm * 0.25f, canvas.getWidth() - this.padding, canvas.getHeight() - this.padding - mm * 0.25f, paint);
        canvas.drawLine(canvas.getWidth() - this.padding - mm * 0.25f, padding, canvas.getWidth() - this.padding - mm * 0.25f, canvas.getHeight() - this.padding, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(14f);
        canvas.drawText(history, rect.right + mm * 3, padding + mm * 2 - paint.ascent(), paint);
        String timeFormat = mContext.getString(R.string.pdf_time_format);
        // The time column width is the measured width of the format pattern at 14 points plus 6
        // units. The remaining band width is split into four equal columns for type, result,
        // reference and unit.
        float timeWidth = paint.measureText(timeFormat) + mm * 6;
        float section = (rect2.width() - timeWidth) / 4f;
        paint.setTextSize(12f);
        float textTop = rect2.bottom + mm * 5 - paint.ascent();
        paint.setTextAlign(Paint.Align.CENTER);
        // With centred alignment each x is a column's centre. rect.right equals rect2.left, so the
        // time column is centred at timeWidth / 2 and column k of the other four at timeWidth +
        // section * (k + 0.5).
        canvas.drawText(dataTime, rect.right + timeWidth / 2f, textTop, paint);
        canvas.drawText(type, rect.right + timeWidth + section * 0.5f, textTop, paint);
        canvas.drawText(result, rect.right + timeWidth + section * 1.5f, textTop, paint);
        canvas.drawText(reference, rect.right + timeWidth + section * 2.5f, textTop, paint);
        canvas.drawText(unit, rect.right + timeWidth + section * 3.5f, textTop, paint);

        if (data != null && !data.isEmpty()) {
            // This is the height left for rows below the header band and the column titles. count
            // is how many rows fit when each takes its height plus 5 units, and gap spreads the
            // leftover height evenly. For example, rectHeight 600 and textHeight2 14 give count =
            // (int)(600 / 28.17) = 21 and gap = (600 - 294) / 21 ≈ 14.57.
            float rectHeight = rect.height() - rect2.height() - textHeight2 - this.padding;
            int count = (int) (rectHeight / (textHeight2 + mm * 5));
            float gap = (rectHeight - textHeight2 * count) / count;
            // The first row starts one text height plus the margin below the band, the same amount
            // rectHeight subtracted.
            padding = rect2.bottom + textHeight2 + this.padding;
            for (int i = 0; i < count && i < data.size(); i++) {
                textTop = padding + i * gap + i * textHeight2 - paint.ascent();
                BloodSugarPdfData sugarData = data.get(i);
                canvas.drawText(DateFormat.format(timeFormat, sugarData.getTimeInMillis()).toString(), rect.right + timeWidth / 2f, textTop, paint);
                canvas.drawText(String.valueOf(sugarData.getDescription()), rect.right + timeWidth + section * 0.5f, textTop, paint);
                canvas.drawText(String.valueOf(sugarData.getValue()), rect.right + timeWidth + section * 1.5f, textTop, paint);
                // The reference range comes from each row's own min and max, while the unit column
                // repeats the report-wide mUnit.
                canvas.drawText(mContext.getString(R.string.pdf_reference_format, sugarData.getReferenceMin(), sugarData.getReferenceMax()), rect.right + timeWidth + section * 2.5f, textTop, paint);
                canvas.drawText(mUnit, rect.right + timeWidth + section * 3.5f, textTop, paint);
            }
            // The page is finished before drawHistoryExtra starts another, because PdfDocument
            // allows only one started page at a time.
            document.finishPage(page);
            // rows that did not fit continue on further pages
            if (count < data.size()) drawHistoryExtra(count);
        } else {
            document.finishPage(page);
        }
    }

    /**
     * Draws one continuation page with the same frame, header band and column titles, but the
     * frame starts at the top margin. Rows start at data index nextIndex. If rows remain after
     * this page, the method finishes the page and calls itself with the next index, so each call
     * adds exactly one page.
     */
    private void drawHistoryExtra(int nextIndex) {
        PdfDocument.PageInfo pageInfo = PdfPageFactory.createPageInfo();
        PdfDocument.Page page = document.startPage(pageInfo);
        Canvas canvas = page.getCanvas();
        String history = mContext.getString(R.string.pdf_blood_sugar_history);
        String dataTime = mContext.getString(R.string.pdf_blood_sugar_time);
        String type = mContext.getString(R.string.pdf_blood_sugar_type);
        String result = mContext.getString(R.string.pdf_blood_oxygen_result);
        String reference = mContext.getString(R.string.pdf_blood_oxygen_reference);
        String unit = mContext.getString(R.string.pdf_blood_sugar_unit);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(14f);
        // Here padding is the 14-point line height, used only as the header band height.
        float padding = getTextHeight(paint);
        paint.setTextSize(12f);
        float textHeight2 = getTextHeight(paint);
        RectF rect = new RectF(this.padding, this.padding, this.padding + mm * 4, canvas.getHeight() - this.padding);
        paint.setColor(Color.rgb(1, 25, 147));
        canvas.drawRect(rect, paint);
        RectF rect2 = new RectF(this.padding + mm * 4, this.padding, canvas.getWidth() - this.padding, this.padding + mm * 4 + padding);
        paint.setColor(Color.rgb(214, 213, 213));
        canvas.drawRect(rect2, paint);
        paint.setColor(Color.rgb(64, 127, 174));
        paint.setStrokeWidth(mm * 0.5f);
        canvas.drawLine(this.padding + mm * 4, this.padding + mm * 0.25f, canvas.getWidth() - this.padding, this.padding + mm * 0.25f, paint);
        canvas.drawLine(this.padding + mm * 4, canvas.getHeight() - this.padding - mm * 0.25f, canvas.getWidth() - this.padding, canvas.getHeight() - this.padding - mm * 0.25f, paint);
        canvas.drawLine(canvas.getWidth() - this.padding - mm * 0.25f, this.padding, canvas.getWidth() - this.padding - mm * 0.25f, canvas.getHeight() - this.padding, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(14f);
        canvas.drawText(history, rect.right + mm * 3, this.padding + mm * 2 - paint.ascent(), paint);
        String timeFormat = mContext.getString(R.string.pdf_time_format);
        float timeWidth = paint.measureText(timeFormat) + mm * 6;
        float section = (rect2.width() - timeWidth) / 4f;
        paint.setTextSize(12f);
        float textTop = rect2.bottom + mm * 5 - paint.ascent();
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(dataTime, rect.right + timeWidth / 2f, textTop, paint);
        canvas.drawText(type, rect.right + timeWidth + section * 0.5f, textTop, paint);
        canvas.drawText(result, rect.right + timeWidth + section * 1.5f, textTop, paint);
        canvas.drawText(reference, rect.right + timeWidth + section * 2.5f, textTop, paint);
        canvas.drawText(unit, rect.right + timeWidth + section * 3.5f, textTop, paint);

        if (data != null && !data.isEmpty()) {
            // Same fit calculation as on the first page, but measured on a frame that starts at
            // the top margin.
            float rectHeight = rect.height() - rect2.height() - textHeight2 - this.padding;
            int count = (int) (rectHeight / (textHeight2 + mm * 5));
            float gap = (rectHeight - textHeight2 * count) / count;
            float top = rect2.bottom + textHeight2 + this.padding;
            // The loop stops at whichever comes first: the page's row capacity or the end of the
            // list.
            for (int i = 0; i < count && nextIndex + i < data.size(); i++) {
                textTop = top + i * gap + i * textHeight2 - paint.ascent();
                BloodSugarPdfData sugarData = data.get(nextIndex + i);
                canvas.drawText(DateFormat.format(timeFormat, sugarData.getTimeInMillis()).toString(), rect.right + timeWidth / 2f, textTop, paint);
                canvas.drawText(String.valueOf(sugarData.getDescription()), rect.right + timeWidth + section * 0.5f, textTop, paint);
                canvas.drawText(String.valueOf(sugarData.getValue()), rect.right + timeWidth + section * 1.5f, textTop, paint);
                canvas.drawText(mContext.getString(R.string.pdf_reference_format, sugarData.getReferenceMin(), sugarData.getReferenceMax()), rect.right + timeWidth + section * 2.5f, textTop, paint);
                canvas.drawText(mUnit, rect.right + timeWidth + section * 3.5f, textTop, paint);
            }
            document.finishPage(page);
            // For example, with 50 rows, 21 rows on the first page and 26 per extra page: the
            // first page holds rows 0–20, the call with 21 draws rows 21–46, and a further call
            // with 47 draws the last three.
            if (nextIndex + count < data.size())
                drawHistoryExtra(nextIndex + count);
        } else {
            document.finishPage(page);
        }
    }

    /**
     * Draws the current reading as a framed section: a header band, a row of four centred column
     * titles and one row of values. Returns the section's bottom for the history section. All text
     * in this section is 14-point.
     */
    private float drawCheckResult(Canvas canvas, float padding) {
        padding += 4f * mm;
        String checkResult = mContext.getString(R.string.pdf_check_result);
        String type = mContext.getString(R.string.pdf_blood_sugar_type);
        String result = mContext.getString(R.string.pdf_blood_sugar_result);
        String reference = mContext.getString(R.string.pdf_blood_sugar_reference);
        String unit = mContext.getString(R.string.pdf_blood_oxygen_unit);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(14f);
        float textHeight = getTextHeight(paint);
        RectF rect = new RectF(this.padding, padding,
                this.padding + mm * 4, padding + (3 * textHeight + mm * 19));
        paint.setColor(Color.rgb(1, 25, 147));
        canvas.drawRect(rect, paint);
        RectF rect2 = new RectF(this.padding + mm * 4, padding, canvas.getWidth() - this.padding, padding + 4 * mm + textHeight);
        paint.setColor(Color.rgb(214, 213, 213));
        canvas.drawRect(rect2, paint);
        paint.setColor(Color.rgb(64, 127, 174));
        paint.setStrokeWidth(mm * 0.5f);
        canvas.drawLine(this.padding + mm * 4, padding + mm * 0.25f, canvas.getWidth() - this.padding, padding + mm * 0.25f, paint);
        canvas.drawLine(this.padding + mm * 4, rect.bottom - mm * 0.25f, canvas.getWidth() - this.padding, rect.bottom - mm * 0.25f, paint);
        canvas.drawLine(canvas.getWidth() - this.padding - mm * 0.25f, padding, canvas.getWidth() - this.padding - mm * 0.25f, rect.bottom, paint);
        paint.setColor(Color.BLACK);
        canvas.drawText(checkResult, rect.right + mm * 3, padding + 2 * mm - paint.ascent(), paint);
        // Unlike the history table, the four columns split the full band width equally, with
        // centres at rect.right + section * (k + 0.5).
        float section = rect2.width() / 4f;
        float top = rect2.bottom + 5 * mm - paint.ascent();
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(type, rect.right + section * 0.5f, top, paint);
        canvas.drawText(result, rect.right + section * 1.5f, top, paint);
        canvas.drawText(reference, rect.right + section * 2.5f, top, paint);
        canvas.drawText(unit, rect.right + section * 3.5f, top, paint);

        // The value row sits one text height plus the margin below the band.
        top = rect2.bottom + this.padding + textHeight - paint.ascent();
        canvas.drawText(mDescription, rect.right + section * 0.5f, top, paint);
        canvas.drawText(String.valueOf(mVaule), rect.right + section * 1.5f, top, paint);
        canvas.drawText(mContext.getString(R.string.pdf_reference_format, mReferenceMin, mReferenceMax), rect.right + section * 2.5f, top, paint);
        canvas.drawText(mUnit, rect.right + section * 3.5f, top, paint);
        return rect.bottom;
    }

    /**
     * Draws the patient block: a header band with the section title, then three rows of 12-point
     * labels. Each label is built from a format string and the stored value. Returns the block's
     * bottom so drawCheckResult starts below it.
     */
    private float drawPatientInfo(Canvas canvas, float padding) {
        padding += 4f * mm;
        String info = this.mContext.getString(R.string.pdf_patient_info);
        String name = this.mContext.getString(R.string.pdf_patient_name, this.name);
        String age = this.mContext.getString(R.string.pdf_patient_age, this.age);
        String sex = this.mContext.getString(R.string.pdf_patient_sex, this.sex);
        String idcard = this.mContext.getString(R.string.pdf_patient_idcard, this.idcard);
        String address = this.mContext.getString(R.string.pdf_patient_address, this.address);
        String phone = this.mContext.getString(R.string.pdf_patient_phone, this.phone);
        String device = this.mContext.getString(R.string.pdf_patient_device, this.deviceName);
        String medication = this.mContext.getString(R.string.pdf_patient_medication, this.medication);
        // The check time uses the same format pattern as the history table's time column.
        String duration = mContext.getString(R.string.pdf_test_time, DateFormat.format(this.mContext.getString(R.string.pdf_time_format), this.checkTime));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(12f);
        float textHeight2 = getTextHeight(paint);
        paint.setTextSize(14f);
        float textHeight = getTextHeight(paint);
        RectF rect = new RectF(this.padding, padding,
                this.padding + mm * 4, padding + (textHeight + 3 * textHeight2 + mm * 22));
        paint.setColor(Color.rgb(1, 25, 147));
        canvas.drawRect(rect, paint);
        RectF rect2 = new RectF(this.padding + mm * 4, padding, canvas.getWidth() - this.padding, padding + textHeight2 + 4 * mm);
        paint.setColor(Color.rgb(214, 213, 213));
        canvas.drawRect(rect2, paint);
        paint.setColor(Color.rgb(64, 127, 174));
        paint.setStrokeWidth(mm * 0.5f);
        canvas.drawLine(this.padding + mm * 4, padding + mm * 0.25f, canvas.getWidth() - this.padding, padding + mm * 0.25f, paint);
        canvas.drawLine(this.padding + mm * 4, rect.bottom - mm * 0.25f, canvas.getWidth() - this.padding, rect.bottom - mm * 0.25f, paint);
        canvas.drawLine(canvas.getWidth() - this.padding - mm * 0.25f, padding, canvas.getWidth() - this.padding - mm * 0.25f, rect.bottom, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(14f);
        paint.setColor(Color.BLACK);
        canvas.drawText(info, rect.right + mm * 3, padding + mm * 2 - paint.ascent(), paint);
        paint.setTextSize(12f);
        // Row baselines step down by 5 units plus one 12-point line height: rect2.bottom + 5, then
        // + 10 + h, then + 15 + 2h. Each subtracts ascent so the text top lands at that y.
        padding = rect2.bottom + mm * 5 - paint.ascent();
        canvas.drawText(name, rect.right + mm * 3, padding, paint);
        // The x positions are fixed multiples of the unit, measured from the bar's right edge.
        canvas.drawText(age, rect.right + mm * 53, padding, paint);
        canvas.drawText(sex, rect.right + mm * 83, padding, paint);
        canvas.drawText(idcard, rect.right + mm * 123, padding, paint);

        padding = rect2.bottom + 10 * mm + textHeight2 - paint.ascent();
        canvas.drawText(address, rect.right + mm * 3, padding, paint);
        canvas.drawText(phone, rect.right + mm * 65, padding, paint);
        canvas.drawText(device, rect.right + mm * 123, padding, paint);

        padding = rect2.bottom + mm * 15 + textHeight2 * 2 - paint.ascent();
        canvas.drawText(medication, rect.right + mm * 3, padding, paint);
        canvas.drawText(duration, rect.right + mm * 123, padding, paint);
        return rect.bottom;
    }

    /**
     * Picks the report title from the type code, draws it centred at the top margin in 16-point
     * text, and returns the y just below it.
     */
    private float drawTitle(Canvas canvas) {
        String title;
        switch (mBloodSugarType) {
            case 2:
                title = mContext.getString(R.string.pdf_blood_sugar_ua_report);
                break;
            case 3:
                title = mContext.getString(R.string.pdf_blood_sugar_chol_report);
                break;
            default:
                title = mContext.getString(R.string.pdf_blood_sugar_glu_report);
                break;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(16f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Ascent is negative, so padding - ascent places the baseline where the top of the text
        // meets the margin.
        canvas.drawText(title, canvas.getWidth() / 2f, padding - paint.ascent(), paint);
        return padding + getTextHeight(paint);
    }

    /**
     * Full line height from the font metrics. Descent is positive and ascent negative, so descent
     * - ascent is their sum; e.g. descent 3 and ascent -11 give 14.
     */
    private float getTextHeight(@NonNull Paint paint) {
        return paint.getFontMetrics().descent - paint.ascent();
    }
}
