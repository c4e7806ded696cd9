/*
 * Inflates a row layout and wraps it, together with a menu view, in a SwipeMenuLayout. The wrapper
 * gets full-width, wrap-content RecyclerView layout params so it fits as a list row.
 */
package cn.jalterex.cloudconnect.widgets.swapmenu;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

/**
 * Builds a swipe-menu row around a row layout.
 */
public class SwapWrapperUtils {

    public static SwipeMenuLayout wrap(ViewGroup parent, int layoutId, SwipeMenuView menuView,
                                       Interpolator closeInterpolator, Interpolator openInterpolator) {
        // Inflating against the parent without attaching keeps the layout's own params, which
        // SwipeMenuLayout reads for the row height.
        View content = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        SwipeMenuLayout layout = new SwipeMenuLayout(content, menuView, closeInterpolator, openInterpolator);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }
}
