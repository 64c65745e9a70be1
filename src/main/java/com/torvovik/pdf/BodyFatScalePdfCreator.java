/*
 * Renders a body-fat-scale report to a PDF file with Android's PdfDocument. The caller fills
 * patient details, the current height and weight, and an optional history list through the
 * chainable setters, then calls createPdf. createPdf opens a new document, and draw() lays out the
 * first page from top to bottom. Each section method takes the y where the previous section ended
 * and returns its own bottom edge. History rows that do not fit on the first page spill onto
 * further full-height pages drawn by drawHistoryExtra, which calls itself until the list runs out.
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
import java.text.DecimalFormat;
import java.util.List;

/**
 * 体脂秤pdf报告创建器
 */
public class BodyFatScalePdfCreator {

  // 约1毫米对应的长度
  private final float mm = 2.8333333f;
  /**
   * The mm field approximates one millimetre in PDF points (72 per inch gives about 2.835).
   * padding is a 10 mm margin, about 28.33 units, used at the left, right and bottom of each box
   * and above the title.
   */
  private final float padding = 10f * mm;

  /**
   * Each createPdf call creates it anew and closes it at the end; the draw methods start and
   * finish pages on it.
   */
  private PdfDocument document;
  private String path;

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
   * mWeight and mHeight are copied in setCurrentData and stay 0 if it is never called.
   */
  private float mWeight;
  private float mHeight;
  /**
   * History entries in printed order. When null or empty, the history table shows only its header
   * row.
   */
  private List<BodyFatScalePdfData> data;

  private Context mContext;

  /**
   * Prints BMI with at most two decimals and no trailing zeros, so 22.4913 becomes "22.49" and
   * 22.5 becomes "22.5".
   */
  private final DecimalFormat mDecimalFormat = new DecimalFormat("0.##");

  /**
   * Only the path is checked: a null or empty path throws here, not later in createPdf.
   */
  public BodyFatScalePdfCreator(Context context, String pdfPath) {
    if (TextUtils.isEmpty(pdfPath)) {
      throw new IllegalArgumentException("pdfPath should be not null");
    }
    mContext = context;
    path = pdfPath;
  }

  /**
   * Optional fields given as null are stored as empty strings, so the formatted labels print
   * nothing rather than "null". Required fields are stored as given.
   */
  public BodyFatScalePdfCreator setPatientInfo(@NonNull String name, int age, @NonNull String sex,
      @Nullable String idcard, @Nullable String address, @Nullable String phone,
      @NonNull String deviceName, @Nullable String medication, long checkTime) {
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

  /**
   * Only weight and height are kept from the entry; the printed test time comes from checkTime in
   * setPatientInfo.
   */
  public BodyFatScalePdfCreator setCurrentData(@NonNull BodyFatScalePdfData data) {
    mWeight = data.getWeight();
    mHeight = data.getHeight();
    return this;
  }

  /**
   * The list is kept by reference, so changes made to it before createPdf appear in the report.
   */
  public BodyFatScalePdfCreator setHistoryData(List<BodyFatScalePdfData> data) {
    this.data = data;
    return this;
  }

  /**
   * Returns false if drawing or writing throws; the stack trace is printed and the exception is
   * not rethrown. The finally block closes the stream first, then the document.
   */
  public boolean createPdf() {
    FileOutputStream fileOut = null;
    boolean ret = true;
    try {
      document = new PdfDocument();
      draw();
      // The file is opened only after drawing has finished, so an exception while drawing leaves
      // any existing file at path untouched.
      fileOut = new FileOutputStream(path);
      document.writeTo(fileOut);
    } catch (Exception e) {
      e.printStackTrace();
      ret = false;
    } finally {
      try {
        if (fileOut != null) {
          fileOut.close();
        }
        if (document != null) {
          document.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return ret;
  }

  /**
   * Sections are stacked in this order, and each returns the y of its bottom edge. The first page
   * is finished inside drawHistoryData, not here. The history may need to open further pages, and
   * PdfDocument allows only one open page at a time.
   */
  private void draw() {
    PdfDocument.PageInfo pageInfo = PdfPageFactory.createPageInfo();
    PdfDocument.Page page = document.startPage(pageInfo);
    Canvas canvas = page.getCanvas();
    float y = drawTitle(canvas);
    y = drawPatientInfo(canvas, y);
    y = drawCheckResult(canvas, y);
    drawHistoryData(canvas, page, y);
  }

  /**
   * Fills the rest of the first page, from 4 mm below y down to the bottom margin, with the
   * history table. The header row is drawn even when there is no history.
   */
  private void drawHistoryData(Canvas canvas, PdfDocument.Page page, float y) {
    //历史记录
    float top = y + 4 * mm;
    final String title = mContext.getString(R.string.pdf_bfs_history);
    final String valuesTime = mContext.getString(R.string.pdf_bfs_time);
    final String valuesHeight = mContext.getString(R.string.pdf_bfs_height);
    final String valuesReference = mContext.getString(R.string.pdf_bfs_reference);
    final String valuesWeight = mContext.getString(R.string.pdf_bfs_weight);
    final String valuesBmi = mContext.getString(R.string.pdf_bfs_bmi);

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setTextSize(14);
    final float headlineHeight = getTextHeight(paint);
    paint.setTextSize(12);
    final float valuesHeight12 = getTextHeight(paint);

    //最外边框背景色和边框
    RectF outerRect = new RectF(padding, top, padding + 4 * mm, canvas.getHeight() - padding);
    // A solid 4 mm bar at the left runs the full section height, and the grey title band starts at
    // its right edge.
    paint.setColor(Color.rgb(1, 25, 147));
    canvas.drawRect(outerRect, paint);

    //标题背景色和边框
    RectF titleRect =
        new RectF(padding + 4 * mm, top, canvas.getWidth() - padding, top + 4 * mm + headlineHeight);
    paint.setColor(Color.rgb(214, 213, 213));
    canvas.drawRect(titleRect, paint);
    paint.setColor(Color.rgb(64, 127, 174));
    paint.setStrokeWidth(0.5f * mm);
    // Lines are stroked 0.5 mm wide and centred on their path, so the 0.25 mm offset keeps each
    // stroke inside the box edge.
    canvas.drawLine(padding + 4 * mm, top + 0.25f * mm, canvas.getWidth() - padding, top + 0.25f * mm,
        paint);
    canvas.drawLine(padding + 4 * mm, canvas.getHeight() - padding - 0.25f * mm,
        canvas.getWidth() - padding, canvas.getHeight() - padding - 0.25f * mm, paint);
    canvas.drawLine(canvas.getWidth() - padding - 0.25f * mm, top,
        canvas.getWidth() - padding - 0.25f * mm, canvas.getHeight() - padding, paint);

    paint.setColor(Color.BLACK);
    paint.setTextSize(14);
    // The baseline top + 2 mm - ascent puts the top of the title text 2 mm below the band top, 3
    // mm right of the bar.
    canvas.drawText(title, outerRect.right + 3f * mm, top + 2 * mm - paint.ascent(), paint);

    final String timeFormat = mContext.getString(R.string.pdf_time_format);
    // The time column is as wide as the format pattern itself, measured at size 14 before the
    // switch to 12, plus 6 mm. The rest of the band is split into four equal columns.
    final float width1 = paint.measureText(timeFormat) + 6f * mm;
    final float width2_5 = (titleRect.width() - width1) / 4;
    paint.setTextSize(12);
    final float textY = titleRect.bottom + 5f * mm - paint.ascent();
    paint.setTextAlign(Paint.Align.CENTER);
    // Text is centred, so each x is a column midpoint: width1/2 for time, then width1 plus 1/2,
    // 3/2, 5/2 and 7/2 of width2_5.
    canvas.drawText(valuesTime, outerRect.right + width1 / 2, textY, paint);
    canvas.drawText(valuesHeight, outerRect.right + width1 + width2_5 / 2, textY, paint);
    canvas.drawText(valuesWeight, outerRect.right + width1 + width2_5 * 3 / 2, textY, paint);
    canvas.drawText(valuesBmi, outerRect.right + width1 + width2_5 * 5 / 2, textY, paint);
    canvas.drawText(valuesReference, outerRect.right + width1 + width2_5 * 7 / 2, textY, paint);

    // With no history, the first page is finished here and no extra pages are opened.
    if (data == null || data.isEmpty()) {
      document.finishPage(page);
      return;
    }

    // Space for data rows is the section height minus the title band, the header line and 10 mm of
    // gaps. Rows are counted at one 12-size line plus at least 5 mm each, and marginTop then
    // spreads the leftover evenly. For example, h = 300 and a line height of 14 give a pitch of
    // about 28.2, hence 10 rows and marginTop = (300 - 140) / 10 = 16.
    final float h = outerRect.height() - titleRect.height() - valuesHeight12 - 10 * mm;
    final int pageCount = (int) (h / (valuesHeight12 + 5 * mm));
    //计算出最外面背景底和标题栏底的空间剩余空间 然后去掉底部
    final float marginTop = (h - pageCount * valuesHeight12) / pageCount;
    // Top of the first data row, one header line plus 10 mm below the title band.
    final float y1 = titleRect.bottom + valuesHeight12 + 10 * mm;

    for (int i = 0; i < pageCount && i < data.size(); ++i) {
      // Row i starts at y1 + i * (marginTop + line height), shifted by the ascent so that the text
      // top sits on that y.
      float y2 = y1 + i * marginTop + i * valuesHeight12 - paint.ascent();
      BodyFatScalePdfData d = data.get(i);
      canvas.drawText(DateFormat.format(timeFormat, d.getTimeInMillis()).toString(),
          outerRect.right + width1 / 2, y2, paint);
      canvas.drawText(String.valueOf(d.getHeight()), outerRect.right + width1 + width2_5 / 2, y2,
          paint);
      canvas.drawText(String.valueOf(d.getWeight()), outerRect.right + width1 + width2_5 * 3 / 2,
          y2, paint);
      // BMI is weight over height squared, with height divided by 100: 65 and 170 give 65 / 2.89 =
      // 22.49. The reference column shows the same fixed range on every row.
      canvas.drawText(mDecimalFormat.format((d.getWeight()) / ((d.getHeight() / 100) * (d.getHeight() / 100))),
          outerRect.right + width1 + width2_5 * 5 / 2, y2, paint);
      canvas.drawText("18.5~24.9",
          outerRect.right + width1 + width2_5 * 7 / 2, y2, paint);
    }
    // This page must be finished before drawHistoryExtra starts another.
    document.finishPage(page);
    // pageCount is the number of rows that fit on this page, so entries from that index onward go
    // to new pages.
    if (pageCount < data.size()) {
      drawHistoryExtra(pageCount);
    }
  }

  /**
   * Draws one continuation page beginning with history entry index. It uses the first page's
   * layout, but the section starts at the top margin, so more rows fit. After finishing the page,
   * it calls itself with the next index while entries remain, which adds one stack frame per page.
   */
  private void drawHistoryExtra(int index) {
    PdfDocument.PageInfo pageInfo = PdfPageFactory.createPageInfo();
    PdfDocument.Page page = document.startPage(pageInfo);
    Canvas canvas = page.getCanvas();

    //历史记录
    final float top = padding;
    final String title = mContext.getString(R.string.pdf_bfs_history);
    final String valuesTime = mContext.getString(R.string.pdf_bfs_time);
    final String valuesHeight = mContext.getString(R.string.pdf_bfs_height);
    final String valuesReference = mContext.getString(R.string.pdf_bfs_reference);
    final String valuesWeight = mContext.getString(R.string.pdf_bfs_weight);
    final String valuesBmi = mContext.getString(R.string.pdf_bfs_bmi);

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setTextSize(14);
    final float headlineHeight = getTextHeight(paint);
    paint.setTextSize(12);
    final float valuesHeight12 = getTextHeight(paint);

    //最外边框背景色和边框
    RectF outerRect = new RectF(padding, padding, padding + 4 * mm, canvas.getHeight() - padding);
    paint.setColor(Color.rgb(1, 25, 147));
    canvas.drawRect(outerRect, paint);

    //标题背景色和边框
    RectF titleRect = new RectF(padding + 4 * mm, padding, canvas.getWidth() - padding,
        padding + 4 * mm + headlineHeight);
    paint.setColor(Color.rgb(214, 213, 213));
    canvas.drawRect(titleRect, paint);
    paint.setColor(Color.rgb(64, 127, 174));
    paint.setStrokeWidth(0.5f * mm);
    canvas.drawLine(padding + 4 * mm, padding + 0.25f * mm, canvas.getWidth() - padding,
        padding + 0.25f * mm, paint);
    canvas.drawLine(padding + 4 * mm, canvas.getHeight() - padding - 0.25f * mm,
        canvas.getWidth() - padding, canvas.getHeight() - padding - 0.25f * mm, paint);
    canvas.drawLine(canvas.getWidth() - padding - 0.25f * mm, padding,
        canvas.getWidth() - padding - 0.25f * mm, canvas.getHeight() - padding, paint);

    paint.setColor(Color.BLACK);
    paint.setTextSize(14);
    canvas.drawText(title, outerRect.right + 3f * mm, top + 2 * mm - paint.ascent(), paint);

    final String timeFormat = mContext.getString(R.string.pdf_time_format);
    final float width1 = paint.measureText(timeFormat) + 6f * mm;
    final float width2_5 = (titleRect.width() - width1) / 4;
    paint.setTextSize(12);
    final float textY = titleRect.bottom + 5f * mm - paint.ascent();
    paint.setTextAlign(Paint.Align.CENTER);
    canvas.drawText(valuesTime, outerRect.right + width1 / 2, textY, paint);
    canvas.drawText(valuesHeight, outerRect.right + width1 + width2_5 / 2, textY, paint);
    canvas.drawText(valuesWeight, outerRect.right + width1 + width2_5 * 3 / 2, textY, paint);
    canvas.drawText(valuesBmi, outerRect.right + width1 + width2_5 * 5 / 2, textY, paint);
    canvas.drawText(valuesReference, outerRect.right + width1 + width2_5 * 7 / 2, textY, paint);

    // An index at or past the list end leaves this page with only its header.
    if (index >= data.size()) {
      document.finishPage(page);
      return;
    }

    final float h = outerRect.height() - titleRect.height() - valuesHeight12 - 10 * mm;
    // Same row fitting as on the first page, but h is larger because the section starts at padding
    // rather than below the earlier sections.
    final int pageCount = (int) (h / (valuesHeight12 + 5 * mm));

    //计算出最外面背景底和标题栏底的空间剩余空间 然后去掉底部
    final float marginTop = (h - pageCount * valuesHeight12) / pageCount;

    final float y1 = titleRect.bottom + valuesHeight12 + 10 * mm;

    // i counts rows on this page, while index + i picks the entry from the whole list.
    for (int i = 0; i < pageCount && index + i < data.size(); ++i) {
      float y2 = y1 + i * marginTop + i * valuesHeight12 - paint.ascent();
      BodyFatScalePdfData d = data.get(index + i);
      canvas.drawText(DateFormat.format(timeFormat, d.getTimeInMillis()).toString(),
          outerRect.right + width1 / 2, y2, paint);
      canvas.drawText(String.valueOf(d.getHeight()), outerRect.right + width1 + width2_5 / 2, y2,
          paint);
      canvas.drawText(String.valueOf(d.getWeight()), outerRect.right + width1 + width2_5 * 3 / 2,
          y2, paint);
      canvas.drawText(mDecimalFormat.format((d.getWeight()) / ((d.getHeight() / 100) * (d.getHeight() / 100))),
          outerRect.right + width1 + width2_5 * 5 / 2, y2, paint);
      canvas.drawText("18.5~24.9",
          outerRect.right + width1 + width2_5 * 7 / 2, y2, paint);
    }
    document.finishPage(page);
    // The next page starts at the first entry this page could not hold.
    if (pageCount + index < data.size()) {
      drawHistoryExtra(pageCount + index);
    }
  }


  /**
   * 检测结果
   *
   * @param y top
   */
  private float drawCheckResult(Canvas canvas, float y) {
    //检测结果
    float top = y + 4 * mm;
    final String results = mContext.getString(R.string.pdf_check_result);
    final String valuesProject = mContext.getString(R.string.pdf_bfs_project);
    final String valuesResult = mContext.getString(R.string.pdf_bfs_result);
    final String valuesReference = mContext.getString(R.string.pdf_bfs_reference);
    final String valuesUnit = mContext.getString(R.string.pdf_bfs_unit);
    final String valuesHeight = mContext.getString(R.string.pdf_bfs_height);
    final String valuesWeight = mContext.getString(R.string.pdf_bfs_weight);
    final String valuesBmi = mContext.getString(R.string.pdf_bfs_bmi);

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setTextSize(14);
    final float headlineHeight = getTextHeight(paint);

    //最外边框背景色和边框
    RectF outerRect =
        new RectF(padding, top, padding + 4 * mm, headlineHeight * 5 + 27 * mm + top);
    // The block is five 14-size lines plus 27 mm tall: title band, header and three result rows
    // with 5 mm gaps, then 3 mm below the BMI row. The same value is returned as the bottom edge.
    paint.setColor(Color.rgb(1, 25, 147));
    canvas.drawRect(outerRect, paint);

    //标题背景色和边框
    RectF titleRect = new RectF(padding + 4 * mm, top, canvas.getWidth() - padding,
        top + headlineHeight + 4 * mm);
    paint.setColor(Color.rgb(214, 213, 213));
    canvas.drawRect(titleRect, paint);
    paint.setColor(Color.rgb(64, 127, 174));
    paint.setStrokeWidth(0.5f * mm);
    canvas.drawLine(padding + 4 * mm, top + 0.25f * mm, canvas.getWidth() - padding, top + 0.25f * mm,
        paint);
    canvas.drawLine(padding + 4 * mm, headlineHeight * 5 + 27 * mm + top - 0.25f * mm,
        canvas.getWidth() - padding, headlineHeight * 5 + 27 * mm + top - 0.25f * mm, paint);
    canvas.drawLine(canvas.getWidth() - padding - 0.25f * mm, top,
        canvas.getWidth() - padding - 0.25f * mm, headlineHeight * 5 + 27 * mm + top, paint);

    // The paint stays at size 14 for this whole table, including the rows.
    paint.setColor(Color.BLACK);
    canvas.drawText(results, outerRect.right + 3f * mm, top + 2 * mm - paint.ascent(), paint);

    // Four equal columns span the title band, and centred text sits at (2k+1)/2 of a column for k
    // = 0 to 3.
    final float width4 = titleRect.width() / 4;
    final float textY = titleRect.bottom + 5f * mm - paint.ascent();
    paint.setTextAlign(Paint.Align.CENTER);
    canvas.drawText(valuesProject, outerRect.right + width4 / 2, textY, paint);
    canvas.drawText(valuesResult, outerRect.right + width4 * 3 / 2, textY, paint);
    canvas.drawText(valuesReference, outerRect.right + width4 * 5 / 2, textY, paint);
    canvas.drawText(valuesUnit, outerRect.right + width4 * 7 / 2, textY, paint);

    // Each result row is 5 mm plus one line height below the previous one.
    float textY1 = titleRect.bottom + 10f * mm + headlineHeight - paint.ascent();
    canvas.drawText(valuesHeight, outerRect.right + width4 / 2, textY1, paint);
    canvas.drawText(String.valueOf(mHeight), outerRect.right + width4 * 3 / 2, textY1, paint);
    // Height and weight show "--" for the reference range, and BMI shows "--" for the unit.
    canvas.drawText("--", outerRect.right + width4 * 5 / 2, textY1, paint);
    canvas.drawText(mContext.getString(R.string.pdf_unit_cm), outerRect.right + width4 * 7 / 2, textY1, paint);

    textY1 = titleRect.bottom + 15f * mm + headlineHeight * 2 - paint.ascent();
    canvas.drawText(valuesWeight, outerRect.right + width4 / 2, textY1, paint);
    canvas.drawText(String.valueOf(mWeight), outerRect.right + width4 * 3 / 2, textY1, paint);
    canvas.drawText("--", outerRect.right + width4 * 5 / 2, textY1, paint);
    canvas.drawText(mContext.getString(R.string.pdf_unit_kg), outerRect.right + width4 * 7 / 2, textY1, paint);

    textY1 = titleRect.bottom + 20f * mm + headlineHeight * 3 - paint.ascent();
    canvas.drawText(valuesBmi, outerRect.right + width4 / 2, textY1, paint);
    // Same BMI formula as the history rows, using the current values from setCurrentData.
    canvas.drawText(mDecimalFormat.format(mWeight / ((mHeight / 100) * (mHeight / 100))),
        outerRect.right + width4 * 3 / 2, textY1, paint);
    canvas.drawText("18.5~24.9", outerRect.right + width4 * 5 / 2, textY1, paint);
    canvas.drawText("--", outerRect.right + width4 * 7 / 2, textY1, paint);

    return headlineHeight * 5 + 27 * mm + top;
  }

  /**
   * 患者信息
   *
   * @param y top
   */
  private float drawPatientInfo(Canvas canvas, float y) {
    //患者信息
    final float top = y + 4 * mm;

    // Each label is a format-string resource filled with the stored value; age is passed as an
    // int.
    final String patientInfo = mContext.getString(R.string.pdf_patient_info);
    final String name = mContext.getString(R.string.pdf_patient_name, this.name);
    final String age = mContext.getString(R.string.pdf_patient_age, this.age);
    final String sex = mContext.getString(R.string.pdf_patient_sex, this.sex);
    final String idcard = mContext.getString(R.string.pdf_patient_idcard, this.idcard);
    final String address = mContext.getString(R.string.pdf_patient_address, this.address);
    final String phone = mContext.getString(R.string.pdf_patient_phone, this.phone);
    final String device = mContext.getString(R.string.pdf_patient_device, this.deviceName);
    final String valuesMedication = mContext.getString(R.string.pdf_patient_medication, this.medication);
    // checkTime is formatted with the same date pattern resource as the history rows.
    final String testTime =
        mContext.getString(R.string.pdf_test_time, DateFormat.format(mContext.getString(R.string.pdf_time_format), checkTime));

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setTextSize(12);
    final float valuesHeight12 = getTextHeight(paint);

    paint.setTextSize(14);
    final float patientInfoHeight14 = getTextHeight(paint);

    //最外边框背景色和边框
    RectF outerRect = new RectF(padding, top, padding + 4 * mm,
        patientInfoHeight14 + valuesHeight12 * 3 + 22 * mm + top);
    // The block height is one 14-size line, three 12-size lines and 22 mm. The same sum draws the
    // bottom and right lines and is returned for the next section.
    paint.setColor(Color.rgb(1, 25, 147));
    canvas.drawRect(outerRect, paint);

    //标题背景色和边框
    RectF titleRect =
        new RectF(padding + 4 * mm, top, canvas.getWidth() - padding, top + valuesHeight12 + 4 * mm);
    paint.setColor(Color.rgb(214, 213, 213));
    canvas.drawRect(titleRect, paint);
    paint.setColor(Color.rgb(64, 127, 174));
    paint.setStrokeWidth(0.5f * mm);
    canvas.drawLine(padding + 4 * mm, top + 0.25f * mm, canvas.getWidth() - padding, top + 0.25f * mm,
        paint);
    canvas.drawLine(padding + 4 * mm,
        patientInfoHeight14 + valuesHeight12 * 3 + 22 * mm + top - 0.25f * mm,
        canvas.getWidth() - padding,
        patientInfoHeight14 + valuesHeight12 * 3 + 22 * mm + top - 0.25f * mm, paint);
    canvas.drawLine(canvas.getWidth() - padding - 0.25f * mm, top,
        canvas.getWidth() - padding - 0.25f * mm,
        patientInfoHeight14 + valuesHeight12 * 3 + 22 * mm + top, paint);

    paint.setStyle(Paint.Style.FILL);
    paint.setTextSize(14);
    paint.setColor(Color.BLACK);
    canvas.drawText(patientInfo, outerRect.right + 3f * mm, top + 2 * mm - paint.ascent(), paint);

    paint.setTextSize(12);
    float textY = titleRect.bottom + 5f * mm - paint.ascent();
    // x positions are fixed offsets of 3, 53, 83 and 123 mm right of the bar, not derived from
    // text widths.
    canvas.drawText(name, outerRect.right + 3 * mm, textY, paint);
    canvas.drawText(age, outerRect.right + 53 * mm, textY, paint);
    canvas.drawText(sex, outerRect.right + 83 * mm, textY, paint);
    canvas.drawText(idcard, outerRect.right + 123 * mm, textY, paint);

    // Each following row is 5 mm plus one 12-size line lower.
    textY = titleRect.bottom + 10f * mm + valuesHeight12 - paint.ascent();
    canvas.drawText(address, outerRect.right + 3 * mm, textY, paint);
    canvas.drawText(phone, outerRect.right + 65 * mm, textY, paint);
    canvas.drawText(device, outerRect.right + 123 * mm, textY, paint);

    textY = titleRect.bottom + 15f * mm + valuesHeight12 * 2 - paint.ascent();
    canvas.drawText(valuesMedication, outerRect.right + 3 * mm, textY, paint);
    canvas.drawText(testTime, outerRect.right + 123 * mm, textY, paint);
    return patientInfoHeight14 + valuesHeight12 * 3 + 22 * mm + top;
  }

  /**
   * Draws the title centred horizontally, with its top at padding, since the baseline is padding -
   * ascent. It returns padding plus the 16-size line height, and drawPatientInfo adds its 4 mm gap
   * below that.
   */
  private float drawTitle(Canvas canvas) {
    String title = mContext.getString(R.string.pdf_bfs_report);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(Color.BLACK);
    paint.setTextSize(16);
    paint.setTextAlign(Paint.Align.CENTER);
    canvas.drawText(title, canvas.getWidth() / 2f, padding - paint.ascent(), paint);
    return padding + getTextHeight(paint);
  }

  private float getTextHeight(@NonNull Paint paint) {
    // Line height without leading: the descent below the baseline minus the ascent, which is
    // negative, above it.
    return paint.getFontMetrics().descent - paint.ascent();
  }
}
