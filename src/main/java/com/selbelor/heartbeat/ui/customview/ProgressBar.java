/*
 * Draws a circular countdown: a full grey track ring, a coloured arc over it whose sweep follows a
 * 0-100 percentage, and the seconds left as mm:ss in the centre. The setters clamp their input,
 * store it and invalidate, so onDraw always works from the latest values. The ring is fitted into
 * the largest centred square of the view.
 */
package com.selbelor.heartbeat.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.selbelor.heartbeat.R;

import java.util.Locale;

/**
 * Recording countdown ring: the arc shows the percentage done, the centre the time left (mm:ss).
 */
public class ProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private int startColor;
    private int endColor;
    private int progress;
    private int time;

    public ProgressBar(Context context) {
        this(context, null);
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Both ends start with the same colour, so the arc is plain until setColor gives it a
        // gradient.
        startColor = endColor = getResources().getColor(R.color.base_ui_progress);
        trackPaint.setStyle(Paint.Style.STROKE);
        // Track and arc share a 6 dp stroke, and onDraw uses that width to inset the ring.
        trackPaint.setStrokeWidth(6 * density);
        trackPaint.setColor(getResources().getColor(R.color.base_ui_progress_track));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(6 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(24 * density);
    }

    /**
     * Colours of the arc, from its start to its end.
     */
    public void setColor(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        invalidate();
    }

    /**
     * Percentage done, 0-100.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /**
     * Seconds left.
     */
    public void setTime(int time) {
        this.time = Math.max(0, time);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by one stroke width on every side so the thick stroke is not clipped.
        // For example, in a 300 x 200 view with a 6 px stroke, size is 200, left is 50 + 6 = 56,
        // top is 0 + 6 = 6, and the oval is 188 px across.
        float inset = arcPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        oval.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // The gradient is rebuilt on each draw because the centre moves with the view size.
        arcPaint.setShader(new SweepGradient(oval.centerX(), oval.centerY(), startColor, endColor));
        canvas.save();
        // Rotating by -90 degrees makes angle 0 point up, so the arc grows clockwise from 12
        // o'clock. The shader is drawn under the same rotation, so its start colour also sits at
        // the top.
        canvas.rotate(-90, oval.centerX(), oval.centerY());
        // Each percent is 3.6 degrees; a progress of 25 sweeps 90 degrees.
        canvas.drawArc(oval, 0, progress * 3.6f, false, arcPaint);
        // restore undoes the rotation before the text is drawn, so the text stays upright.
        canvas.restore();
        textPaint.setColor(endColor);
        // For example, 125 seconds prints as 02:05.
        String text = String.format(Locale.getDefault(), "%02d:%02d", time / 60, time % 60);
        // ascent is negative, so half of descent + ascent shifts the baseline to centre the glyphs
        // vertically on the ring.
        float baseline = oval.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, oval.centerX(), baseline, textPaint);
    }
}
