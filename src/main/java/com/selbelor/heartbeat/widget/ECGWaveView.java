/*
 * Draws a sweeping ECG trace over an optional paper grid. Producers on any thread push samples
 * into a non-blocking queue. A roughly 16 ms frame runnable on the UI thread moves them into a
 * circular array that holds four seconds of data, paced by elapsed time, and then invalidates the
 * view. onDraw places each array slot at a fixed x by its index and scales its value between minY
 * and maxY to the view height. Nothing moves until startRefresh is called, and setDataHz discards
 * the current trace.
 */
package com.selbelor.heartbeat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.selbelor.heartbeat.R;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Live ECG trace drawn as a sweep: new samples overwrite the trace from left to right, with a
 * small gap ahead of the newest one. drawNextPoint may be called from any thread; it only queues
 * the sample. While refreshing, the view takes queued samples at the data rate (faster when it
 * falls more than a second behind) on each frame and redraws.
 */
public class ECGWaveView extends View {

    /**
     * With the default dataHz of 128, the buffer holds 128 × 4 = 512 samples.
     */
    private static final int SECONDS_ON_SCREEN = 4;
    /**
     * Slots left undrawn just ahead of the write position, used only once the buffer has wrapped.
     */
    private static final int GAP_POINTS = 8;

    /**
     * Only the frame runnable drains this queue, on the UI thread.
     */
    private final ConcurrentLinkedQueue<Float> pending = new ConcurrentLinkedQueue<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();
    private final Paint gridBoldPaint = new Paint();
    private final Path path = new Path();

    private int dataHz = 128;
    private float minY = 0;
    private float maxY = 256;
    private boolean drawBg = true;

    /**
     * Circular buffer. writeIndex is the next slot to overwrite, and filled counts valid slots up
     * to points.length.
     */
    private float[] points = new float[dataHz * SECONDS_ON_SCREEN];
    private int writeIndex;
    private int filled;

    private boolean refreshing;
    private long lastFrameTime;
    /**
     * Fractional samples carried between frames, so the average intake matches dataHz even when
     * frames are not exactly 16 ms apart.
     */
    private float owedPoints;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!refreshing) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            // At 128 Hz a 16 ms frame owes 2.048 samples. Two are taken and 0.048 carries over, so
            // roughly every 21st frame takes 3.
            owedPoints += (now - lastFrameTime) * dataHz / 1000f;
            lastFrameTime = now;
            int take = (int) owedPoints;
            owedPoints -= take;
            int backlog = pending.size();
            // Anything beyond one second of backlog is taken at once so the trace catches up. For
            // example, 200 queued at 128 Hz adds 72 to this frame.
            if (backlog > dataHz) {
                take += backlog - dataHz;
            }
            boolean changed = false;
            for (int i = 0; i < take; i++) {
                Float value = pending.poll();
                // The queue ran dry, so the carried fraction is dropped.
                if (value == null) {
                    owedPoints = 0;
                    break;
                }
                points[writeIndex] = value;
                writeIndex = (writeIndex + 1) % points.length;
                // filled stops growing at the buffer length, which tells onDraw that the buffer
                // has wrapped.
                filled = Math.min(filled + 1, points.length);
                changed = true;
            }
            if (changed) {
                invalidate();
            }
            // Reschedules itself until stopRefresh or a detach removes it. The refreshing check at
            // the top ends the loop if a run is already queued.
            postDelayed(this, 16);
        }
    };

    public ECGWaveView(Context context) {
        this(context, null);
    }

    public ECGWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1.5f * density);
        linePaint.setColor(getResources().getColor(R.color.base_ui_ecg_line));
        gridPaint.setColor(getResources().getColor(R.color.base_ui_ecg_grid));
        gridPaint.setStrokeWidth(1);
        gridBoldPaint.setColor(getResources().getColor(R.color.base_ui_ecg_grid_bold));
        gridBoldPaint.setStrokeWidth(2);
    }

    /**
     * Samples per second; the view spans SECONDS_ON_SCREEN seconds of them.
     */
    public void setDataHz(int dataHz) {
        // A new buffer discards the drawn trace, but queued samples remain and are drawn at the
        // new rate.
        this.dataHz = dataHz;
        points = new float[dataHz * SECONDS_ON_SCREEN];
        writeIndex = 0;
        filled = 0;
        invalidate();
    }

    public void setMinY(int minY) {
        // Used on the next redraw. This setter does not invalidate by itself.
        this.minY = minY;
    }

    public void setMaxY(int maxY) {
        // Like minY, this applies only at the next redraw.
        this.maxY = maxY;
    }

    /**
     * Whether the ECG paper grid is drawn behind the trace.
     */
    public void setDrawBg(boolean drawBg) {
        this.drawBg = drawBg;
        invalidate();
    }

    /**
     * Starts taking queued samples; calling it again while running changes nothing.
     */
    public void startRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        lastFrameTime = SystemClock.uptimeMillis();
        owedPoints = 0;
        // Runs the first frame on the UI thread, which is also where later frames and onDraw run.
        post(frame);
    }

    public void stopRefresh() {
        refreshing = false;
        removeCallbacks(frame);
    }

    /**
     * Drops the queued samples and empties the trace.
     */
    public void clearPointCache() {
        pending.clear();
        // The buffer reset is posted so it happens on the UI thread, where frame also writes
        // writeIndex and filled.
        post(new Runnable() {
            @Override
            public void run() {
                writeIndex = 0;
                filled = 0;
                invalidate();
            }
        });
    }

    public void drawNextPoint(float value) {
        pending.offer(value);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops frames while detached. refreshing stays true, so onAttachedToWindow restarts the
        // loop.
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (refreshing) {
            // Resetting the clock keeps time spent detached from being counted as owed samples.
            lastFrameTime = SystemClock.uptimeMillis();
            post(frame);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Nothing is drawn before layout gives the view a size.
        if (width == 0 || height == 0) {
            return;
        }
        if (drawBg) {
            drawGrid(canvas, width, height);
        }
        // A line needs at least two samples.
        if (filled < 2) {
            return;
        }
        // Slot 0 sits at x 0 and the last slot at the right edge. For example, 512 slots on a 1023
        // px view are 2 px apart.
        float step = (float) width / (points.length - 1);
        // Guards against division by zero when minY equals maxY.
        float range = maxY - minY == 0 ? 1 : maxY - minY;
        path.reset();
        boolean started = false;
        for (int i = 0; i < filled; i++) {
            // Skip the gap just ahead of the newest sample, where the sweep is about to write.
            int distanceAhead = (i - writeIndex + points.length) % points.length;
            // With writeIndex 510 of 512, slots 510, 511 and 0 to 5 are skipped. Before the buffer
            // wraps there is no gap.
            if (filled == points.length && distanceAhead < GAP_POINTS) {
                started = false;
                continue;
            }
            float x = i * step;
            // minY maps to the bottom edge and maxY to the top. Values outside that range fall
            // outside the view.
            float y = height - (points[i] - minY) / range * height;
            // Resetting started after the gap begins a new subpath, so the line does not bridge
            // across it.
            if (!started || i == writeIndex) {
                path.moveTo(x, y);
                started = true;
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, linePaint);
    }

    private void drawGrid(Canvas canvas, int width, int height) {
        // Minor lines are 5 dp apart. Every fifth line, starting at the edge, uses the bold paint.
        float cell = 5 * getResources().getDisplayMetrics().density;
        int index = 0;
        for (float x = 0; x <= width; x += cell, index++) {
            canvas.drawLine(x, 0, x, height, index % 5 == 0 ? gridBoldPaint : gridPaint);
        }
        index = 0;
        for (float y = 0; y <= height; y += cell, index++) {
            canvas.drawLine(0, y, width, y, index % 5 == 0 ? gridBoldPaint : gridPaint);
        }
    }
}
