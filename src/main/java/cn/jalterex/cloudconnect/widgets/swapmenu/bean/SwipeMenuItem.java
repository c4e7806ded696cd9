/*
 * One swipe-menu button with chaining setters. Its width is fixed at construction, converted from
 * 90 dp to pixels with the display density.
 */
package cn.jalterex.cloudconnect.widgets.swapmenu.bean;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * One button of a swipe menu. Its width is 90 dp.
 */
public class SwipeMenuItem {

    private Context mContext;
    private String title;
    /**
     * 0 when unset, which as an ARGB color is fully transparent text.
     */
    private int titleColor;
    /**
     * 0 when unset, which SwipeMenuView treats as keeping the default text size.
     */
    private int titleSize;
    private Drawable background;
    private int width;

    public SwipeMenuItem(Context context) {
        mContext = context;
        // At density 3.0 this gives 270 px; the cast drops any fraction.
        width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90,
                context.getResources().getDisplayMetrics());
    }

    public String getTitle() {
        return title;
    }

    public SwipeMenuItem setTitle(String title) {
        this.title = title;
        return this;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public SwipeMenuItem setTitleColor(int titleColor) {
        this.titleColor = titleColor;
        return this;
    }

    /** In sp. */
    public int getTitleSize() {
        return titleSize;
    }

    public SwipeMenuItem setTitleSize(int titleSize) {
        this.titleSize = titleSize;
        return this;
    }

    public Drawable getBackground() {
        return background;
    }

    public SwipeMenuItem setBackground(Drawable background) {
        this.background = background;
        return this;
    }

    /** In px. */
    public int getWidth() {
        return width;
    }
}
