/*
 * start schedules run through the drawable callback every 80 ms; run advances step modulo twelve,
 * invalidates, and reschedules only while running, so stop with unscheduleSelf ends the loop. draw
 * turns the canvas by step spokes before painting, which is what moves the brightest spoke.
 */
package com.aldaza.teacheredition.ui.widget;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.os.SystemClock;

/**
 * Spinner of twelve spokes in the paint colour, fading behind the brightest one, which moves
 * clockwise one spoke per frame while running.
 */
public class ProgressDrawable extends PaintDrawable implements Animatable, Runnable {

    private static final int LINE_COUNT = 12;
    private static final long FRAME_DELAY = 80;

    private final int size;
    private int step;
    private boolean running;

    public ProgressDrawable() {
        // Intrinsic size is 36 dp in pixels, e.g. 108 at density 3.
        size = Math.round(36 * Resources.getSystem().getDisplayMetrics().density);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        float lineWidth = radius / 6f;
        float degrees = 360f / LINE_COUNT;
        int alpha = mPaint.getAlpha();

        mPaint.setStrokeWidth(lineWidth);
        canvas.save();
        canvas.rotate(step * degrees, cx, cy);
        for (int i = 0; i < LINE_COUNT; i++) {
            // Alpha climbs from a twelfth to the full value, e.g. 21 up to 255 for alpha 255, so
            // the last spoke drawn is the brightest.
            mPaint.setAlpha(alpha * (i + 1) / LINE_COUNT);
            // Each spoke runs from half a line width inside the edge to half the radius, so its
            // round cap just reaches the bounds; e.g. radius 54 gives width 9 and a spoke from
            // 49.5 to 27 px from the centre.
            canvas.drawLine(cx, cy - radius + lineWidth / 2, cx, cy - radius / 2, mPaint);
            canvas.rotate(degrees, cx, cy);
        }
        canvas.restore();
        mPaint.setAlpha(alpha);
    }

    @Override
    public void start() {
        // Returning early keeps a second start from queuing a parallel chain of frames.
        if (running) {
            return;
        }
        running = true;
        scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        step = (step + 1) % LINE_COUNT;
        invalidateSelf();
        if (running) {
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_DELAY);
        }
    }
}
