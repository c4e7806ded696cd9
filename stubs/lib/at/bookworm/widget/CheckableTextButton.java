/*
 * Stand-in for at.bookworm.widget.CheckableTextButton of the Belrazo chat SDK (no registry here
 * serves the SDK): the checkable text button that TabControlButton extends, with only what that
 * file uses. It reads its style in initStyle and, while checked, draws a line of its line colour
 * along its bottom edge.
 */
package at.bookworm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class CheckableTextButton extends CompoundButton {

    private final Paint linePaint = new Paint();

    public CheckableTextButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initStyle(attrs, defStyle);
    }

    /** Reads the button's style; subclasses add their own. */
    public void initStyle(AttributeSet attrs, int defStyle) {
        setClickable(true);
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isChecked()) {
            float h = 2 * getResources().getDisplayMetrics().density;
            canvas.drawRect(0, getHeight() - h, getWidth(), getHeight(), linePaint);
        }
    }
}
