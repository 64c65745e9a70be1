/*
 * Renders a sampled waveform recording and patient details into a multi-page PDF file at a given
 * path. Callers configure it through the chained setters and then call createPdf, which decodes
 * the raw byte buffer into per-channel sample lists, draws a title and patient box on the first
 * page, and then fills pages with fixed-width strips of grid and waveform. Strip drawing shares
 * the startIndex cursor: each strip takes seven seconds of samples and advances the cursor, and a
 * new page is started while unread samples remain. Only the one-channel and three-channel layouts
 * are handled; any other channel count draws no strips.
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
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.torvovik.blecore.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Every setter only stores values and returns this, so calls can be chained; nothing is decoded,
 * drawn or written until createPdf.
 */
public class HolterPdfCreator {

    private Context mContext;
    private PdfDocument document;
    /**
     * About 2.83 PDF points per millimetre, so the 595 x 842 point page is roughly 210 x 297 mm;
     * every size in mm below is multiplied by this.
     */
    private final float pointsPerMm = 2.8333333f;
    /**
     * Page margin of 10 mm (about 28.3 points), used on all four sides.
     */
    private final float padding = 10 * pointsPerMm;
    private String path;
    private String name;
    private int age;
    private String sex;
    private String idcard;
    private String address;
    private String phone;
    private long checkTime;
    private long endTime;
    private String deviceName;
    private String medication;
    private String mTitle;
    /**
     * Decoded channel 1 samples, and the only list filled for single-channel data; its size
     * decides when drawing stops.
     */
    private final ArrayList<Integer> pointArrayList = new ArrayList<>();
    /**
     * Channel 2 and 3 samples are filled only for three-channel data, at the same index as the
     * matching channel 1 sample.
     */
    private final ArrayList<Integer> pointSecondArrayList = new ArrayList<>();
    private final ArrayList<Integer> pointThirdArrayList = new ArrayList<>();
    /**
     * Samples per second; each strip covers sampling*7 samples, which is seven seconds.
     */
    private float sampling;
    /**
     * Raw count difference that maps to one gain step of vertical deflection; see getY.
     */
    private float adUnit;
    private byte[] data;
    /**
     * Cursor into the sample lists, shared across strips and pages: each grid draw moves it to the
     * end of what it drew, and drawStrips keeps adding pages while it is below the sample count.
     */
    private int startIndex;
    /**
     * Paper speed in mm per second; with the default 25, seven seconds fill the 175 mm grid
     * exactly.
     */
    private int chartSpeed = 25;
    private int gain = 10;
    /**
     * When true, getY flips the waveform vertically.
     */
    private boolean reverse;
    private int passageNumber; //道数

    /**
     * Null or empty paths are rejected here, so createPdf always has a target; the context
     * resolves every string resource used while drawing.
     */
    public HolterPdfCreator(Context context, String pdfPath){
        if (TextUtils.isEmpty(pdfPath)){
            throw new IllegalArgumentException("pdfPath should be not null");
        }
        this.path = pdfPath;
        mContext = context;
    }

    /**
     * The resource is resolved right away, so the context must already be usable.
     */
    public HolterPdfCreator setTitle(@StringRes int strId){
        setTitle(mContext.getString(strId));
        return this;
    }

    public HolterPdfCreator setTitle(String title){
        mTitle = title;
        return this;
    }

    /**
     * Uses the defaults of 25 mm/sec and gain 10.
     */
    public HolterPdfCreator setData(byte[] data, float sampling, float adUnit, int passageNumber, boolean reverse){
        setData(data,sampling,adUnit,passageNumber, 25, 10, reverse);
        return this;
    }

    /**
     * Only stores the values; the buffer is decoded later in addPoint, so its layout must match
     * passageNumber: 2 bytes per sample for one channel, 9 bytes per frame for three.
     */
    public HolterPdfCreator setData(byte[] data,float sampling, float adUnit, int passageNumber, int chartSpeed, int gain, boolean reverse){
        this.sampling = sampling;
        this.adUnit = adUnit;
        this.passageNumber = passageNumber;
        this.chartSpeed = chartSpeed;
        this.gain = gain;
        this.data = data;
        this.reverse = reverse;
        return this;
    }

    /**
     * Defaults: 25 mm/sec, gain 10, not reversed.
     */
    public HolterPdfCreator setData(byte[] data, float sampling, float adUnit, int passageNumber){
        setData(data,sampling,adUnit,passageNumber,25,10,false);
        return this;
    }

    public HolterPdfCreator setPatientInfo(@NonNull String name,
                                           int age,
                                           @NonNull String sex,
                                           @Nullable String idCard,
                                           @Nullable String address,
                                           @Nullable String phone,
                                           @NonNull String deviceName,
                                           @Nullable String medication,
                                           long checkTime,
                                           long endTime){
        this.name = name;
        this.age = age;
        this.sex = sex;
        // Optional fields become empty strings so that the formatted labels never print "null".
        this.idcard = idCard == null ? "" : idCard;
        this.address = address == null ? "" : address;
        this.phone = phone == null ? "" : phone;
        this.deviceName = deviceName;
        this.medication = medication == null ? "" : medication;
        this.checkTime = checkTime;
        this.endTime = endTime;
        return this;
    }

    /**
     * 创建pdf 文件
     */
    public boolean createPdf(){
        FileOutputStream fos = null;
        // Any exception from decoding, drawing or writing is caught below and reported as false
        // instead of being thrown.
        try {
            document = new PdfDocument();
            // Decoding has to come first, because draw reads the sample lists.
            addPoint();
            draw();
            // The file is opened only after every page has been finished, which PdfDocument
            // requires before writeTo.
            fos = new FileOutputStream(path);
            document.writeTo(fos);
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }finally {
            // The stream and the document are closed on both success and failure; an error while
            // closing is only printed.
            try {
                if (null != fos){
                    fos.close();
                }
                if (document != null){
                    document.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 绘制
     */
    private void draw(){
        // First page: title, then the patient box, then strips starting 4 mm below it; drawStrips
        // finishes this page and opens any further ones.
        PdfDocument.PageInfo pageInfo = PdfPageFactory.createPageInfo();
        PdfDocument.Page page = document.startPage(pageInfo);
        final Canvas canvas = page.getCanvas();
        float deltaY = drawTitle(canvas);
        deltaY = drawPatientInfo(canvas,deltaY);
        drawStrips(canvas,page,deltaY+4*pointsPerMm);
    }

    /**
     * Draws the framed strip section from deltaY down to the bottom margin, fills it with grids,
     * finishes the page, and, while samples remain, recurses onto a fresh page whose section
     * starts at the top margin.
     */
    private void drawStrips(Canvas canvas,final PdfDocument.Page page,float deltaY){
        String stripTitle = mContext.getString(R.string.pdf_ecg_fragment_map);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(14f);
        float titleHeight = getTextHeight(paint);
        // Solid 4 mm bar down the left edge of the section, reaching the bottom margin.
        RectF stripTitleLeftSide = new RectF(padding,deltaY,padding + 4*pointsPerMm,canvas.getHeight()-padding);
        paint.setColor(Color.rgb(01,0x19,0x93));
        canvas.drawRect(stripTitleLeftSide,paint);
        // Header band with 2 mm above and below the 14-point title text.
        RectF stripTitleRect = new RectF(padding+4*pointsPerMm,deltaY,canvas.getWidth()-padding,4*pointsPerMm+deltaY+titleHeight);
        paint.setColor(Color.rgb(240,240,240));
        canvas.drawRect(stripTitleRect,paint);
        // 边框
        paint.setColor(Color.rgb(01,0x19,0x93));
        // Border lines are inset by half of their 0.2 mm width (0.1 mm) so that the stroke stays
        // inside the section edges.
        paint.setStrokeWidth(0.2f*pointsPerMm);
        // 顶边
        canvas.drawLine(padding+4*pointsPerMm,deltaY+0.1f*pointsPerMm,canvas.getWidth()-padding,deltaY+0.1f*pointsPerMm,paint);
        // 底边
        canvas.drawLine(padding+4*pointsPerMm,canvas.getHeight()-padding-0.1f*pointsPerMm,canvas.getWidth()-padding,canvas.getHeight()-padding-0.1f*pointsPerMm,paint);
        // 右边
        canvas.drawLine(canvas.getWidth() - padding - 0.1f*pointsPerMm,deltaY,canvas.getWidth()-padding-0.1f*pointsPerMm,canvas.getHeight()-padding,paint);
        // 分割横线
        canvas.drawLine(padding+4*pointsPerMm,stripTitleRect.height()+deltaY+0.1f*pointsPerMm,canvas.getWidth()-padding,stripTitleRect.height()+deltaY+0.1f*pointsPerMm,paint);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.BLACK);
        // Subtracting the negative ascent turns the wanted text top, 2 mm below the section top,
        // into a baseline.
        canvas.drawText(stripTitle,canvas.getWidth()/2f,deltaY+2f*pointsPerMm-paint.ascent(),paint);
        // draw data
        drawData(canvas,paint,4*pointsPerMm+deltaY+titleHeight);
        document.finishPage(page);
        // Continuation pages get no title or patient box; the recursion ends once the cursor
        // reaches the last sample.
        if (startIndex < pointArrayList.size()){// 内容没有画完
            PdfDocument.PageInfo pageInfo = PdfPageFactory.createPageInfo();
            PdfDocument.Page newPage = document.startPage(pageInfo);
            final Canvas newCanvas = newPage.getCanvas();
            drawStrips(newCanvas,newPage,padding);
        }
    }


    /**
     * 绘制病人信息
     * @param deltaY 当前页面已经绘制的内容高度
     * @return 信息区底部的位置
     */
    private float drawPatientInfo(Canvas canvas,float deltaY){
        // 4 mm gap below the report title.
        deltaY += 4*pointsPerMm;
        String title = mContext.getString(R.string.pdf_patient_info);
        String pName = mContext.getString(R.string.pdf_patient_name,name);
        String pAge = mContext.getString(R.string.pdf_patient_age,age);
        String pSex = mContext.getString(R.string.pdf_patient_sex,sex);
        String pIdcard = mContext.getString(R.string.pdf_patient_idcard,idcard);
        String pAddr = mContext.getString(R.string.pdf_patient_address,address);
        String pPhone = mContext.getString(R.string.pdf_patient_phone,phone);
        String pDevice = mContext.getString(R.string.pdf_patient_device,deviceName);
        String pMed = mContext.getString(R.string.pdf_patient_medication,medication);
        Log.d("WeCardio", "endTime:" + endTime);
        // The start and end times use the same resource pattern and are joined with a hyphen.
        String tMeasure = mContext.getString(R.string.pdf_test_time, DateFormat.format(mContext.getString(R.string.pdf_time_format), checkTime)) + "-"+DateFormat.format(mContext.getString(R.string.pdf_time_format),endTime);
        Log.d("WeCardio",tMeasure);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(12f);
        float textHeight = getTextHeight(paint);
        paint.setTextSize(14f);
        float titleHeight = getTextHeight(paint);
        // Box height is the title band plus three text rows plus 22 mm of spacing around and
        // between them.
        float totalHeight = titleHeight + 3*textHeight + 22*pointsPerMm;
        float height = totalHeight;
        // Coloured bar running the full box height.
        RectF infoTitleRect = new RectF(padding,deltaY,padding+4f*pointsPerMm,deltaY + height);
        paint.setColor(Color.rgb(01,25,147));
        canvas.drawRect(infoTitleRect,paint);
        // Header band sized from the 12-point text height plus 4 mm; it holds the 14-point section
        // title.
        RectF rectF = new RectF(padding+4f*pointsPerMm,deltaY,canvas.getWidth()-padding,deltaY + textHeight + 4f*pointsPerMm);
        paint.setColor(Color.rgb(240,240,240));
        canvas.drawRect(rectF,paint);
        paint.setColor(Color.rgb(01,25,147));
        paint.setStrokeWidth(0.1f*2f*pointsPerMm);// 边框粗度 0.1*2 mm
        // 上边框
        canvas.drawLine(padding+4f*pointsPerMm,deltaY+0.1f*pointsPerMm,canvas.getWidth()-padding,deltaY+0.1f*pointsPerMm,paint);
        // 下边框
        canvas.drawLine(padding+4f*pointsPerMm,deltaY+height-0.1f*pointsPerMm,canvas.getWidth()-padding,deltaY+height-0.1f*pointsPerMm,paint);
        // 右边框
        canvas.drawLine(canvas.getWidth()-padding-0.1f*pointsPerMm,deltaY,canvas.getWidth()-padding-0.1f*pointsPerMm,deltaY+height,paint);
        // 分割线
        canvas.drawLine(padding+4f*pointsPerMm,rectF.height()+deltaY+0.1f*pointsPerMm,canvas.getWidth()-padding,rectF.height()+deltaY+0.1f*pointsPerMm,paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(14f);
        paint.setColor(Color.BLACK);
        // 8.5 points is 3 mm in from the bar; the other x offsets are fixed columns measured from
        // the same bar (53, 83, 123, 65 and 85 mm).
        canvas.drawText(title,infoTitleRect.right+8.5f,deltaY+2f*pointsPerMm-paint.ascent(),paint);

        paint.setTextSize(12f);
        // First row sits 5 mm below the header band.
        canvas.drawText(pName,infoTitleRect.right+8.5f,rectF.bottom+5f*pointsPerMm-paint.ascent(),paint);
        canvas.drawText(pAge,infoTitleRect.right+150.16666f,rectF.bottom+5f*pointsPerMm-paint.ascent(),paint);
        canvas.drawText(pSex,infoTitleRect.right+235.16666f,rectF.bottom+5f*pointsPerMm-paint.ascent(),paint);
        canvas.drawText(pIdcard,infoTitleRect.right+348.5f,rectF.bottom+5f*pointsPerMm-paint.ascent(),paint);
        // Second row is 10 mm plus one text height below the header band, which is one row plus 5
        // mm below the first row.
        canvas.drawText(pAddr,infoTitleRect.right+8.5f,rectF.bottom+padding+textHeight-paint.ascent(),paint);
        canvas.drawText(pPhone,infoTitleRect.right+184.16666f,rectF.bottom+padding+textHeight-paint.ascent(),paint);
        canvas.drawText(pDevice,infoTitleRect.right+348.5f,rectF.bottom+padding+textHeight-paint.ascent(),paint);
        // Third row: 42.5 points is 15 mm, plus two text heights, keeping the same 5 mm step
        // between rows.
        canvas.drawText(pMed,infoTitleRect.right+8.5f,rectF.bottom + 42.5f + textHeight*2f - paint.ascent(),paint);
        canvas.drawText(tMeasure,infoTitleRect.right+240.83333f,rectF.bottom + 42.5f + textHeight*2f - paint.ascent(),paint);
        // Bottom of the box, used as the next drawing position.
        return deltaY + totalHeight;
    }

    /**
     * 绘制网格及波形
     * @param deltaY 当前页面已经绘制的内容高度
     */
    private void drawData(Canvas canvas,Paint paint,float deltaY){
        int cycles = 0;
        int lineHeight;
        // One channel uses 35 mm grids in 40 mm slots; three channels use 65 mm grids in 70 mm
        // slots.
        if (passageNumber == 1){
            // 单组网格高 35mm，按每组 40mm 计算能放多少组
            lineHeight = 35;
            // Example: with 600 points left, 600 / 113.33 gives 5 strips.
            cycles = (int) ((canvas.getHeight()-padding-deltaY)/(40f*pointsPerMm));
            // 计算间距
            float height = canvas.getHeight()-padding-deltaY;

            // The leftover height is split into cycles+1 equal gaps above, between and below the
            // grids; for 600 points and 5 strips, (600 - 495.83) / 6 is about 17.4 points.
            float delYPerBlock = (height - cycles*lineHeight*pointsPerMm)/(cycles+1);
            for (int i = 0;i < cycles;i++){
                // The cursor is read again on each pass because each call advances it, so
                // consecutive strips show consecutive seven-second spans.
                drawSingleGrid(canvas,paint,i*(lineHeight*pointsPerMm+delYPerBlock)+deltaY+delYPerBlock,startIndex,(int)(startIndex+sampling*7f));
            }

        }else if (passageNumber == 3){
            // 单组网格高 65mm
            lineHeight = 65;
            // 总共能放多少组，按每组 70mm 计算
            cycles = (int) ((canvas.getHeight()-padding-deltaY)/(70f*pointsPerMm));
            // 计算间距
            float height = canvas.getHeight()-padding-deltaY;
            // Same gap rule as the single-channel case, using 70 mm slots.
            float delYPerBlock = (height - cycles*lineHeight*pointsPerMm)/(cycles+1);
            for (int i = 0;i<cycles;i++){
                drawThreeGrid(canvas,paint,i*(lineHeight*pointsPerMm+delYPerBlock)+deltaY+delYPerBlock,startIndex,(int)(startIndex+sampling*7f));
            }
        }
    }

    /**
     * 一组网格上写三个通道
     * @param startGridIndex 数据集合下标
     * @param endGridIndex 数据集合下标
     */
    private void drawThreeGrid(Canvas canvas,Paint paint,float deltaY,int startGridIndex,int endGridIndex){
        // Once the cursor has passed the data, nothing is drawn, which leaves the remaining slots
        // on the last page blank; the end index is clamped so that the last strip can be shorter.
        if (startGridIndex >= pointArrayList.size()){
            return;
        }
        if (endGridIndex > pointArrayList.size()){
            endGridIndex = pointArrayList.size();
        }
        // 画网格（粉色网格）1格 = 1mm
        float gridMargin = 4 * pointsPerMm;
        // graphWidth is the horizontal space left beside the 175 mm grid, and half of it goes on
        // each side, so the grid is centred between the bar and the right margin; on the 595-point
        // page startX is about 55.25 points.
        float graphWidth = canvas.getWidth()-padding-padding-gridMargin-35*5*pointsPerMm;
        float startX = graphWidth/2f+padding+gridMargin;
        paint.setColor(Color.rgb(240,143,143));
        Path path = new Path();
        int index = 0;
        // 画横线 13格 需要画14根线
        int lineWidth = 35*5;
        while (index < 14){
            path.moveTo(startX,deltaY+5f*pointsPerMm*index);
            path.lineTo(startX+lineWidth*pointsPerMm,deltaY+5f*pointsPerMm*index);
            index++;
        }
        // 画两端竖线
        path.moveTo(startX,deltaY);
        path.lineTo(startX,deltaY+65f*pointsPerMm);
        path.moveTo(startX+35f*5*pointsPerMm,deltaY);
        path.lineTo(startX+35f*5*pointsPerMm,deltaY+65f*pointsPerMm);

        // 竖线
        index = 0;
        // The 34 inner verticals at 5 mm steps start 5 mm down, leaving the top band open for the
        // date and scale labels.
        while (index < 34){
            index ++;
            path.moveTo(startX + 5f*pointsPerMm*index,deltaY + 5f*pointsPerMm);
            path.lineTo(startX + 5f*pointsPerMm*index,deltaY + 65f*pointsPerMm);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.2f*pointsPerMm);//笔宽
        canvas.drawPath(path,paint);
        // 细网格
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        RectF rectF = new RectF();
        // Gray 0.4 mm dots mark every 1 mm point inside the 5 mm cells, from 5 mm to 64 mm down;
        // points that fall on the 5 mm lines are skipped.
        for (int i = 0;i < 35*5;i++){
            for (int j = 0; j < 12*5;j++){
                if (i%5 == 0||j%5 == 0){
                    continue;
                }
                float x = startX + i * pointsPerMm;
                float y = deltaY +5f*pointsPerMm+ j * pointsPerMm;
                rectF.set(x-0.2f*pointsPerMm,y-0.2f*pointsPerMm,x+0.2f*pointsPerMm,y+0.2f*pointsPerMm);
                canvas.drawRect(rectF,paint);
            }
        }
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.2f*pointsPerMm);
        path.reset();
        // 画波形
        int tempIndex = 0;
        float startY = 0;
        // 第一通道开始画
        for (int i = startGridIndex;i < endGridIndex;i++,tempIndex++){
            if (i == startGridIndex){
                startY = pointArrayList.get(i);
                path.moveTo(startX,deltaY + 15*pointsPerMm);
            }else {
                path.lineTo(startX + (tempIndex/sampling)*chartSpeed*pointsPerMm,deltaY + 15*pointsPerMm+getY(pointArrayList.get(i),startY));
            }
        }
        canvas.drawPath(path,paint);
        path.reset();
        tempIndex = 0;
        // 第二通道开始画
        for (int i = startGridIndex;i < endGridIndex;i++,tempIndex++){
            if (i == startGridIndex){
                // Channel 2 baseline at 35 mm, measured against its own first sample.
                startY = pointSecondArrayList.get(i);
                path.moveTo(startX,deltaY + 35*pointsPerMm);
            }else {
                path.lineTo(startX + (tempIndex/sampling)*chartSpeed*pointsPerMm,deltaY + 35*pointsPerMm+getY(pointSecondArrayList.get(i),startY));
            }
        }
        canvas.drawPath(path,paint);
        path.reset();
        tempIndex = 0;
        // 第三通道开始画
        for (int i = startGridIndex;i < endGridIndex;i++,tempIndex++){
            if (i == startGridIndex){
                // Channel 3 baseline at 55 mm, the middle of the last 20 mm band.
                startY = pointThirdArrayList.get(i);
                path.moveTo(startX,deltaY + 55*pointsPerMm);
            }else {
                path.lineTo(startX + (tempIndex/sampling)*chartSpeed*pointsPerMm,deltaY + 55*pointsPerMm+getY(pointThirdArrayList.get(i),startY));
            }
        }
        canvas.drawPath(path,paint);
        // Hands the cursor on to the next strip or page.
        startIndex = endGridIndex;
        paint.setTextSize(12f);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setStyle(Paint.Style.FILL);
        // Labels sit 12 points down, inside the top 5 mm band that has no inner verticals.
        canvas.drawText(getTime("MM-dd",checkTime),startX+20,deltaY+12,paint);// 20 定义控制检测日期和增益、导联显示标签之间的间隔，目前为 20
        // The scale text uses a fixed 400-point x position rather than one relative to startX.
        canvas.drawText(this.gain+" mm/mv,  "+this.chartSpeed+" mm/sec", 400,deltaY+12,paint);
        canvas.drawText("Continue-", startX+100,deltaY+12,paint);
        // Channel labels at 10, 30 and 50 mm, each 5 mm above its baseline.
        canvas.drawText("CH 1", startX+10,deltaY+10*pointsPerMm,paint);
        canvas.drawText("CH 2", startX+10,deltaY+30*pointsPerMm,paint);
        canvas.drawText("CH 3", startX+10,deltaY+50*pointsPerMm,paint);
    }


    /**
     * 格式化时间
     * @param strPattern eg: "MM-dd"
     * @param timeStamp 毫秒时间戳
     * @return 格式化后的时间
     */
    @SuppressLint("SimpleDateFormat")
    private String getTime(String strPattern, long timeStamp) {
        // A new formatter is made on each call and uses the default locale and time zone; format
        // takes the millisecond timestamp as a Number.
        SimpleDateFormat sdf = new SimpleDateFormat(strPattern);
        return sdf.format(timeStamp);
    }


    /**
     * 画单个网格
     * @param deltaY 当前位置离顶部的距离
     * @param startGridIndex 开始的下标
     * @param endGridIndex 结束下标
     */
    private void drawSingleGrid(Canvas canvas,Paint paint,float deltaY,int startGridIndex,int endGridIndex){
        // Same guard and clamp as in drawThreeGrid.
        if (startGridIndex >= pointArrayList.size()){
            return;
        }
        if (endGridIndex > pointArrayList.size()){
            endGridIndex = pointArrayList.size();
        }
        // 画网格（粉色网格）1格 = 1mm

        float gridMargin = 4 * pointsPerMm;
        float graphWidth = canvas.getWidth()-padding-padding-gridMargin-35*5*pointsPerMm;
        float startX = graphWidth/2f+padding+gridMargin;
        Path path = new Path();
        int index = 0;
        // 画横线
        while (index < 8){
            path.moveTo(startX,deltaY+5f*pointsPerMm*index);
            path.lineTo(startX+35f*5*pointsPerMm,deltaY+5f*pointsPerMm*index);
            index++;
        }
        // 画两端竖线
        path.moveTo(startX,deltaY);
        path.lineTo(startX,deltaY+35f*pointsPerMm);
        path.moveTo(startX+35f*5*pointsPerMm,deltaY);
        path.lineTo(startX+35f*5*pointsPerMm,deltaY+35f*pointsPerMm);

        // 竖线
        index = 0;
        while (index < 34){
            index ++;
            path.moveTo(startX + 5f*pointsPerMm*index,deltaY + 5f*pointsPerMm);
            path.lineTo(startX + 5f*pointsPerMm*index,deltaY + 35f*pointsPerMm);
        }
        paint.setColor(Color.rgb(240,143,143));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.2f*pointsPerMm);//笔宽
        canvas.drawPath(path,paint);
        // 细网格
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.FILL);
        RectF rectF = new RectF();
        for (int i = 0;i < 35*5;i++){
            // Thirty dot rows cover 5 mm to 34 mm down.
            for (int j = 0; j < 6*5;j++){
                if (i%5 == 0||j%5 == 0){
                    continue;
                }
                float x = startX + i * pointsPerMm;
                float y = deltaY +5f*pointsPerMm+ j * pointsPerMm;
                rectF.set(x-0.2f*pointsPerMm,y-0.2f*pointsPerMm,x+0.2f*pointsPerMm,y+0.2f*pointsPerMm);
                canvas.drawRect(rectF,paint);

            }
        }
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(0.2f*pointsPerMm);
        path.reset();
        // 画波形
        int tempIndex = 0;
        float startY = 0;
        // Single baseline at 20 mm, the middle of the 5–35 mm area below the label band.
        for (int i = startGridIndex;i < endGridIndex;i++,tempIndex++){
            if (i == startGridIndex){
                startY = pointArrayList.get(i);
                path.moveTo(startX,deltaY+20f*pointsPerMm);
            }else {
                path.lineTo(startX + (tempIndex/sampling)*chartSpeed*pointsPerMm,deltaY+20f*pointsPerMm+getY(pointArrayList.get(i),startY));
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path,paint);
        // Advances the shared cursor for the next strip.
        startIndex = endGridIndex;

        paint.setTextSize(12f);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setStyle(Paint.Style.FILL);
        // 测量日期
        canvas.drawText(getTime("MM-dd",checkTime),startX+20,deltaY+12,paint);// 20 定义控制检测日期和增益、导联显示标签之间的间隔，目前为 20
        canvas.drawText("Continue-", startX+100,deltaY+12,paint);
        // 增益与走纸速度
        canvas.drawText(this.gain+" mm/mv,  "+this.chartSpeed+" mm/sec", 400,deltaY+12,paint);

    }


    /**
     * Difference from the strip's first sample, divided by adUnit and multiplied by gain, gives
     * mm, which is then converted to points. The result is negated because canvas y grows
     * downward, so larger samples rise; reverse flips that. Example: a difference of 200 with
     * adUnit 100 and gain 10 gives 20 mm, which is -56.7 points.
     */
    private float getY(int y,float startY){
        int dir = 1;
        if (reverse){
            dir  = -1;
        }
        return -((y - startY) / adUnit * gain * pointsPerMm * dir);
    }

    /**
     * 把数据解析成可绘制的点
     */
    private void addPoint(){
        int value;
        int value2;
        int value3;
        // Single channel: each sample is two bytes, low byte first.
        if (passageNumber == 1){
            for (int i = 0;i < data.length;i+=2){
                value = byteToint(data[i],data[i+1]);
                pointArrayList.add(value);
            }
        }else if (passageNumber == 3){
            // Three channels: each 9-byte frame holds three 3-byte big-endian samples, channel 1
            // first. A trailing partial frame throws an index error, which createPdf reports as
            // false.
            for (int i = 0;i < data.length;i+=9){
                value = byteToint(data[i],data[i+1],data[i+2]);
                pointArrayList.add(value);
                value2 = byteToint(data[i+3],data[i+4],data[i+5]);
                pointSecondArrayList.add(value2);
                value3 = byteToint(data[i+6],data[i+7],data[i+8]);
                pointThirdArrayList.add(value3);
            }
        }
    }


    /**
     * 绘制报告标题
     */
    private float drawTitle(Canvas canvas){
        String title = mContext.getString(R.string.pdf_title, mTitle);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.BLACK);
        p.setTextSize(16f);
        p.setTextAlign(Paint.Align.CENTER);
        // The text top sits at the top margin; the returned y is just below the title.
        canvas.drawText(title,canvas.getWidth()/2f,padding-p.ascent(),p);
        return getTextHeight(p) + padding;
    }

    /**
     * 获取文本占据的高度
     * @param p 画笔
     * @return 文本高度
     */
    private float getTextHeight(@NonNull Paint p){
        // Descent minus the negative ascent gives the full height of a text line.
        Paint.FontMetrics fontMetrics = p.getFontMetrics();
        return fontMetrics.descent-p.ascent();
    }

    /**
     * 低位在前高位在后
     * <br/>将两个字节转化为int
     * @param low 低位
     * @param high 高位
     * @return 转换过后的int类型值
     */
    private int byteToint(byte low,byte high)
    {
        // Both bytes are masked to 0..255, so results run from 0 to 65535 and are never negative;
        // for example, low 0x34 and high 0x12 give 0x1234 = 4660.
        return ((((int)high)&0xFF)<<8) +
                (((int)low)&0xFF);
    }


    /**
     * 高位在前低位在后，将三个字节转化为int
     * @return 转换过后的int类型值
     */
    private int byteToint(byte high,byte middle,byte low)
    {
        // The masks keep each byte's sign out of the result, giving 0 to 16777215; for example,
        // 0x01, 0x02, 0x03 gives 0x010203 = 66051.
        return (0xFF&high)<<16  |  (0xFF&middle)<<8 |(0xFF&low) ;

    }
}
