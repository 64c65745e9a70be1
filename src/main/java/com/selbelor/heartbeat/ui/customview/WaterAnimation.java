/*
 * Animates two filled sine waves, each one period wide, over the lower half of the view. Each
 * frame draws the faint back wave a quarter period ahead of the stronger front wave, advances a
 * shared phase, and schedules the next frame while the view is on screen. One Path is reused for
 * both waves.
 */
package com.selbelor.heartbeat.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.selbelor.heartbeat.R;

/**
 * Two waves rolling across the lower half of the view, in the wave colour, while it is shown.
 */
public class WaterAnimation extends View {

    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float phase;

    public WaterAnimation(Context context) {
        this(context, null);
    }

    public WaterAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWaveColor(getResources().getColor(R.color.base_ui_progress));
    }

    public void setWaveColor(int color) {
        // setColor also replaces the alpha, so the alpha is set after it: 160 for the front wave,
        // 80 for the back.
        frontPaint.setColor(color);
        frontPaint.setAlpha(160);
        backPaint.setColor(color);
        backPaint.setAlpha(80);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Before layout there is nothing to draw, and width is also the divisor in drawWave.
        if (width == 0 || height == 0) {
            return;
        }
        // The back wave is drawn first so the front one covers it; its pi/2 offset is a quarter
        // wavelength.
        drawWave(canvas, backPaint, width, height, phase + (float) Math.PI / 2);
        drawWave(canvas, frontPaint, width, height, phase);
        // 0.08 rad per frame is one full roll in about 79 frames; wrapping at 2*pi keeps the phase
        // small.
        phase += 0.08f;
        if (phase > 2 * Math.PI) {
            phase -= 2 * Math.PI;
        }
        // Once the view is hidden the frame loop stops, and it goes on when the view is drawn
        // again.
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }

    private void drawWave(Canvas canvas, Paint paint, int width, int height, float shift) {
        // The crest swings height/12 above and below the middle line.
        float amplitude = height / 12f;
        float level = height / 2f;
        path.reset();
        // The path starts at the bottom-left corner and is closed back along the bottom edge, so
        // the area under the curve is filled.
        path.moveTo(0, height);
        for (int x = 0; x <= width; x += 4) {
            // x runs over one full sine period across the width; with shift 0 and width 400, x =
            // 100 gives y = level + amplitude, a trough, because y grows downward.
            float y = level + amplitude * (float) Math.sin(2 * Math.PI * x / width + shift);
            path.lineTo(x, y);
        }
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);
    }
}
