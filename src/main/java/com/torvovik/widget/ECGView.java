/*
 * Draws a live ECG trace over a dotted 5 mm grid, one row per channel, scaled at 25 mm/s and 10
 * mm/mV using the screen's physical pixel density. addPoint writes samples into per-channel ring
 * buffers that each hold one screen width of samples, and onDraw reads them back. Both work under
 * the view's own lock, which also guards the buffer rebuilds done by setECGParams and
 * onSizeChanged. The buffer size depends on both width and sampling rate, so each of those calls
 * rebuilds the buffers and drops the trace drawn so far.
 */
package com.torvovik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.torvovik.device.TorvovikDevice;

/**
 * 实时心电波形：走纸速度 25 mm/s，增益 10 mm/mV，与 PDF 一致。
 * 每个通道占一行，波形从左向右扫描，到右端后从左端覆盖旧数据。
 * addPoint 可以在非 UI 线程调用。
 */
public class ECGView extends View {

    private static final float CHART_SPEED = 25f; // mm/s
    private static final float GAIN = 10f;        // mm/mV
    private static final float GRID_MM = 5f;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float pxPerMm;

    /**
     * These defaults are the same fallbacks setECGParams uses when a device reports zero or a
     * negative value.
     */
    private float sampling = 200;
    private float adUnit = 840;
    private int passageNumbers = 1;
    private boolean reverse = false;

    // 每个通道一段环形缓冲，长度为一屏的采样点数
    private int[][] buffers = new int[1][0];
    /**
     * Next write index per channel, wrapping back to 0 at the end of the buffer.
     */
    private int[] positions = new int[1];
    /**
     * Filled slots per channel, capped at the buffer length; until the cap is reached the samples
     * sit at index 0 upward with no wrap.
     */
    private int[] counts = new int[1];

    public ECGView(Context context) {
        this(context, null);
    }

    public ECGView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Physical pixels per millimetre from the horizontal dpi; at 254 dpi this is 10, and every
        // scale below multiplies through it.
        pxPerMm = context.getResources().getDisplayMetrics().xdpi / 25.4f;
        dotPaint.setColor(Color.LTGRAY);
        dotPaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(Color.GREEN);
        linePaint.setStyle(Paint.Style.STROKE);
        // At 10 px/mm the stroke is 2.5 px; the 1 px floor keeps it visible on low-density
        // screens.
        linePaint.setStrokeWidth(Math.max(1f, pxPerMm * 0.25f));
    }

    /**
     * 按设备的采样率、AD 单位、导联数和极性设置波形参数，并清空已有波形
     */
    public void setECGParams(TorvovikDevice device) {
        // The buffers are rebuilt under the lock, so an addPoint on another thread never indexes
        // arrays sized for the old channel count; before layout getWidth() is 0 and the buffers
        // stay empty until onSizeChanged.
        synchronized (this) {
            sampling = device.getSampling() > 0 ? device.getSampling() : 200;
            adUnit = device.getADUnit() > 0 ? device.getADUnit() : 840;
            passageNumbers = Math.max(1, device.getPassageNumbers());
            reverse = device.isReverse();
            resetBuffers(getWidth());
        }
        // postInvalidate is used because this method, like addPoint, may run off the UI thread.
        postInvalidate();
    }

    public void setDotColor(int color) {
        dotPaint.setColor(color);
        invalidate();
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    /**
     * 增加一个采样点
     *
     * @param value   采样值
     * @param channel 通道号，从 1 开始；超出导联数的通道画在最后一行
     */
    public void addPoint(int value, int channel) {
        synchronized (this) {
            // Clamps the channel into 1..passageNumbers, then makes it zero-based: with 3
            // channels, channel 0 lands in row 0 and channel 5 in row 2.
            int index = Math.min(Math.max(channel, 1), passageNumbers) - 1;
            int[] buffer = buffers[index];
            // Before the view has a width every buffer has length 0, so the sample is dropped
            // rather than written out of bounds.
            if (buffer.length == 0) {
                return;
            }
            buffer[positions[index]] = value;
            positions[index] = (positions[index] + 1) % buffer.length;
            // Once the buffer is full, counts stops growing and new samples overwrite the oldest
            // in place.
            if (counts[index] < buffer.length) {
                counts[index]++;
            }
        }
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        synchronized (this) {
            // A new width changes how many samples fit, so the buffers are rebuilt and the trace
            // restarts empty.
            resetBuffers(w);
        }
    }

    private void resetBuffers(int width) {
        // Example: a 1000 px width at 10 px/mm is 100 mm, or 4 s of paper at 25 mm/s; at 200
        // samples/s that gives 800 slots.
        int size = Math.max(0, (int) (width / (pxPerMm * CHART_SPEED) * sampling));
        buffers = new int[passageNumbers][size];
        positions = new int[passageNumbers];
        counts = new int[passageNumbers];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float grid = GRID_MM * pxPerMm;
        float radius = Math.max(1f, pxPerMm * 0.3f);
        // The grid does not read the buffers, so it is drawn outside the lock.
        for (float x = 0; x <= width; x += grid) {
            for (float y = 0; y <= height; y += grid) {
                canvas.drawCircle(x, y, radius, dotPaint);
            }
        }

        synchronized (this) {
            float rowHeight = height / (float) passageNumbers;
            // At 10 px/mm and 200 samples/s each sample advances 1.25 px.
            float pxPerSample = pxPerMm * CHART_SPEED / sampling;
            // 10 mm/mV × 10 px/mm / 840 units ≈ 0.119 px per unit; the sign is negative by default
            // because screen y grows downward, so higher values rise, and reverse flips this.
            float pxPerAd = GAIN * pxPerMm / adUnit * (reverse ? 1 : -1);
            for (int c = 0; c < passageNumbers; c++) {
                int[] buffer = buffers[c];
                int count = counts[c];
                // A line needs at least two points.
                if (count < 2) {
                    continue;
                }
                // 以当前一屏数据的均值为基线，画在本行中间
                long sum = 0;
                for (int i = 0; i < count; i++) {
                    sum += buffer[i];
                }
                // Mean of the filled slots only; before the first wrap this covers just the
                // samples written so far.
                float mid = sum / (float) count;
                float baseline = rowHeight * c + rowHeight / 2;
                // 扫描线：写入位置之前是新数据，之后（留一小段空隙）是上一屏的旧数据
                int gap = Math.max(1, buffer.length / 50);
                int cursor = positions[c];
                path.reset();
                boolean moved = false;
                for (int i = 0; i < count; i++) {
                    if (count == buffer.length && i >= cursor && i < cursor + gap) {
                        // Clearing moved makes the first sample after the gap start a new subpath,
                        // so no line joins the newest sample to the oldest.
                        moved = false;
                        continue;
                    }
                    // x follows the buffer index, so the newest sample sits at the write position
                    // and the sweep moves from left to right.
                    float x = i * pxPerSample;
                    float y = baseline + (buffer[i] - mid) * pxPerAd;
                    if (!moved || (count < buffer.length && i == 0)) {
                        path.moveTo(x, y);
                        moved = true;
                    } else {
                        path.lineTo(x, y);
                    }
                }
                canvas.drawPath(path, linePaint);
            }
        }
    }
}
