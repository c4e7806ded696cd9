/*
 * Round animated check box drawn entirely on a canvas. A click calls setChecked with animation.
 * setChecked records the new state, then either animates fraction from its current value to 0 or
 * 1, or jumps there. onDraw renders the ring, a green disc scaled by fraction and a tick whose
 * opacity follows fraction. The listener is called only when the state actually changes, whether
 * or not the change animates.
 */
package cn.jalterex.cloudconnect.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A round check box: a grey ring when unchecked, a green disc with a white tick when checked. A tap
 * toggles it with an animation; the listener hears every change of state.
 */
public class SmoothCheckBox extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tick = new Path();
    private boolean checked;
    /**
     * Drawing progress from 0 (bare ring) to 1 (full disc, opaque tick); it lags behind checked
     * while an animation runs.
     */
    private float fraction;
    /**
     * The running animation, if any, kept so the next setChecked can cancel it.
     */
    private ValueAnimator animator;
    private OnCheckedChangeListener listener;

    public SmoothCheckBox(Context context) {
        this(context, null);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(!checked, true);
            }
        });
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked, boolean animate) {
        // Cancelled first so a stale animation's updates can't overwrite fraction after this call
        // sets it.
        if (animator != null) {
            animator.cancel();
        }
        boolean changed = this.checked != checked;
        this.checked = checked;
        float target = checked ? 1f : 0f;
        if (animate && changed) {
            // Starts from the current fraction rather than 0 or 1, so reversing mid-way stays
            // continuous: unchecking at fraction 0.4 animates 0.4 to 0 over 250 ms.
            animator = ValueAnimator.ofFloat(fraction, target);
            animator.setDuration(250);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    fraction = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            // Unchanged state or no animation wanted: jump straight to the final look.
            fraction = target;
            invalidate();
        }
        if (changed && listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for a 24 dp square; resolveSize lets an exact or at-most spec from the parent
        // override it.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics());
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // All sizes scale with the radius. For a 72 px square: cx = cy = 36, radius 34, ring
        // stroke 4.25, tick stroke 6.8.
        float radius = Math.min(cx, cy) - 2;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 8);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, paint);
        if (fraction > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(0x25, 0xC0, 0x6D));
            canvas.drawCircle(cx, cy, radius * fraction, paint);
            tick.reset();
            // The tick's corners are fractions of the radius, so it scales with the view: left
            // end, bottom vertex, then up to the right.
            tick.moveTo(cx - radius * 0.45f, cy);
            tick.lineTo(cx - radius * 0.1f, cy + radius * 0.35f);
            tick.lineTo(cx + radius * 0.45f, cy - radius * 0.3f);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius / 5);
            paint.setColor(Color.WHITE);
            paint.setAlpha((int) (255 * fraction));
            canvas.drawPath(tick, paint);
            // The paint is reused on every draw, so full opacity is restored after the faded tick.
            paint.setAlpha(255);
        }
    }
}
