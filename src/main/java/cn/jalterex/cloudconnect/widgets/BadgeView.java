/*
 * Shows a number in a small red rounded label layered over another view. setTargetView first
 * detaches the badge from any earlier parent, then places it in a FrameLayout alongside the
 * target. If the target's parent is already a FrameLayout, that parent is used. Otherwise a new
 * FrameLayout takes the target's slot, using the target's layout params. The gravity and margin
 * setters edit the FrameLayout params set in the constructor.
 */
package cn.jalterex.cloudconnect.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A red count badge drawn over a target view. The target is put in a FrameLayout (in its own
 * place in its parent) when its parent is not one, and the badge is added on top of it.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        // Example: at a density of 2.0, dp(18) gives 36 px, so the badge is at least 36 px square,
        // and the 9 dp corner radius (18 px) rounds it into a circle or a pill.
        setMinWidth(dp(18));
        setMinHeight(dp(18));
        setPadding(dp(5), 0, dp(5), 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(dp(9));
        setBackgroundDrawable(background);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
    }

    public void setTargetView(View target) {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        // In this case the badge's gravity and margins are relative to the whole FrameLayout, not
        // to the target alone.
        if (parent instanceof FrameLayout) {
            parent.addView(this);
            return;
        }
        // The index and params are read before removal so that the wrapper takes the target's
        // exact place and size; the target then fills the wrapper.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        parent.addView(container, index, params);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this);
    }

    public void setBadgeGravity(int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = gravity;
        setLayoutParams(params);
    }

    /** In dp. */
    public void setBadgeMargin(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.setMargins(dp(left), dp(top), dp(right), dp(bottom));
        setLayoutParams(params);
    }

    /**
     * Any int is shown as given, including 0 and negative values, and the badge stays visible.
     */
    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
