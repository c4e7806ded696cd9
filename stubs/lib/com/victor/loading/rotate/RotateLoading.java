/*
 * Stand-in for com.victor.loading.rotate.RotateLoading (the RotateLoading library), which no
 * registry here serves. A view that draws two arcs and turns them while it is started:
 * start(), stop() and isStart() as the app calls them.
 */
package com.victor.loading.rotate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RotateLoading extends View {

    private static final int STEP_DEGREES = 10;
    private static final long FRAME_MS = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean started;
    private int angle;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (started) {
                angle = (angle + STEP_DEGREES) % 360;
                invalidate();
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public RotateLoading(Context context) {
        this(context, null);
    }

    public RotateLoading(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attribute set goes only to View: the colour is fixed at white and the stroke at 6 dp,
     * where the library reads these from the layout's loading attributes.
     */
    public RotateLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
    }

    public void start() {
        if (!started) {
            started = true;
            setVisibility(VISIBLE);
            removeCallbacks(turn);
            post(turn);
        }
    }

    public void stop() {
        started = false;
        removeCallbacks(turn);
        setVisibility(INVISIBLE);
        invalidate();
    }

    public boolean isStart() {
        return started;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started) {
            return;
        }
        float inset = paint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, angle, 100, false, paint);
        canvas.drawArc(bounds, angle + 180, 100, false, paint);
    }
}
