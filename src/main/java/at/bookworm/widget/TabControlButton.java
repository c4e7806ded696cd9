/*
 * A tab button that shows an icon centred over its text and colours both from the branding colour
 * while checked. setChecked chooses the icon from the view's id, loads it and tints it, and stores
 * it in icon. onDraw then paints that stored icon over the text.
 */
package at.bookworm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.OrgBranding;

public class TabControlButton extends CheckableTextButton {

    /**
     * Set by the latest setChecked call; onDraw skips drawing while it is still null.
     */
    private Drawable icon;

    public TabControlButton(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.tabControlButtonStyle);
    }

    @Override
    public void initStyle(AttributeSet attrs, int defStyle) {
        super.initStyle(attrs, defStyle);

        setLineColor(OrgBranding.getInstance().getBrandingColor());
        // Replaces the button drawable with a transparent colour, so only the text and the centred
        // icon are visible.
        setButtonDrawable(android.R.color.transparent);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);

        int iconId = 0;
        if (getId() == R.id.btn_chat) {
            iconId = R.drawable.chat;
        } else if (getId() == R.id.btn_files) {
            iconId = R.drawable.pages;
        } else if (getId() == R.id.btn_todo) {
            iconId = R.drawable.todo;
        } else if (getId() == R.id.btn_meet) {
            iconId = R.drawable.meet;
        }

        // A fresh drawable is loaded on every call, so the colour filter set below applies only to
        // this instance and not to a shared one.
        icon = ContextCompat.getDrawable(getContext(), iconId);
        if (checked) {
            // set text color
            setTextColor(OrgBranding.getInstance().getBrandingColor());
            // set icon color
            icon.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());

        } else {
            // set text color
            setTextColor(ContextCompat.getColor(getContext(), R.color.tab_control_text));
            // set icon color
            icon.setColorFilter(null);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw the icon centered in the button
        if (icon != null) {
            int height = icon.getIntrinsicHeight();
            // Example: a 100x60 button with a 24x24 icon gives left = (100-24)/2 = 38 and top =
            // (60-24)/2 = 18, so the bounds are 38,18 to 62,42; with odd leftovers, integer
            // division shifts the icon one pixel up or left.
            int top = (getHeight() - height) / 2;
            int width = icon.getIntrinsicWidth();
            int left = (getWidth() - width) / 2;
            icon.setBounds(left, top, left + width, top + height);
            icon.draw(canvas);
        }
    }
}
