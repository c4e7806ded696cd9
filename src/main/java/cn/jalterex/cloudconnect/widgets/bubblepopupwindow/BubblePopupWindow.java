/*
 * Popup that puts a view inside a white rounded frame with a small triangular leg and places it
 * over or under an anchor. setBubbleView wraps the content once. Each show call rebuilds the
 * container in the order the gravity needs and measures it at the requested width to learn its
 * height. It then positions the popup at screen coordinates centred on the anchor. A call while
 * visible dismisses instead, so show works as a toggle.
 */
package cn.jalterex.cloudconnect.widgets.bubblepopupwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A popup that shows a view in a white rounded bubble with a leg pointing at the anchor: above it
 * for Gravity.TOP, below it otherwise. show() on a showing bubble closes it.
 */
public class BubblePopupWindow extends PopupWindow {

    private final Context context;
    private final LinearLayout container;
    private final LegView leg;
    /**
     * The rounded frame built by setBubbleView; it must be set before show.
     */
    private View body;

    public BubblePopupWindow(Context context) {
        super(context);
        this.context = context;
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        leg = new LegView(context);
        setContentView(container);
        // A transparent background lets what lies behind show around the rounded corners and
        // beside the leg.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setBubbleView(View view) {
        // A view can have only one parent, so it is detached from any previous one before going
        // into the frame.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        LinearLayout frame = new LinearLayout(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(8));
        frame.setBackgroundDrawable(background);
        frame.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        body = frame;
    }

    /** Shows the bubble width px wide, centred on the anchor. */
    public void show(View parent, int gravity, float width) {
        if (isShowing()) {
            dismiss();
            return;
        }
        boolean above = gravity == Gravity.TOP;
        // Cleared because the previous show added leg and body, possibly in the other order.
        container.removeAllViews();
        // Above the anchor the leg sits under the body pointing down; below it, the leg sits on
        // top pointing up.
        leg.pointDown = above;
        LinearLayout.LayoutParams legParams = new LinearLayout.LayoutParams(dp(16), dp(8));
        legParams.gravity = Gravity.CENTER_HORIZONTAL;
        LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (above) {
            container.addView(body, bodyParams);
            container.addView(leg, legParams);
        } else {
            container.addView(leg, legParams);
            container.addView(body, bodyParams);
        }
        int w = (int) width;
        setWidth(w);
        // Measured before showing because placing the bubble above needs its height: exact width,
        // unconstrained height.
        container.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        // Centres on the anchor: anchor at x 100 and 200 px wide with a 300 px bubble gives x =
        // 100 + (200 - 300) / 2 = 50, so the bubble may start left of the anchor.
        int x = location[0] + (parent.getWidth() - w) / 2;
        // Above: the bubble's bottom meets the anchor's top. Below: its top meets the anchor's
        // bottom.
        int y = above ? location[1] - container.getMeasuredHeight() : location[1] + parent.getHeight();
        showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    private static class LegView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        /**
         * Direction of the apex; show sets it before each display.
         */
        boolean pointDown = true;

        LegView(Context context) {
            super(context);
            paint.setColor(Color.WHITE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            path.reset();
            // Base along the top edge and apex at the bottom centre, so the leg hangs under the
            // body; the other branch mirrors it.
            if (pointDown) {
                path.moveTo(0, 0);
                path.lineTo(w, 0);
                path.lineTo(w / 2, h);
            } else {
                path.moveTo(0, h);
                path.lineTo(w, h);
                path.lineTo(w / 2, 0);
            }
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
