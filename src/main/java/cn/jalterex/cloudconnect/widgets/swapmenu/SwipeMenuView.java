/*
 * Builds one horizontal row of TextView buttons from a SwipeMenu, one button per item in list
 * order, and reports taps to a single listener. SwapRecyclerView writes position on each touch
 * down; a tap reads it, so the listener gets the row's position, the menu and the button index.
 */
package cn.jalterex.cloudconnect.widgets.swapmenu;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalterex.cloudconnect.widgets.swapmenu.bean.SwipeMenu;
import cn.jalterex.cloudconnect.widgets.swapmenu.bean.SwipeMenuItem;

import java.util.List;

/**
 * The buttons of a swipe menu in a row. A tap reports the list position of the row the menu
 * belongs to and the index of the button.
 */
public class SwipeMenuView extends LinearLayout {

    private final SwipeMenu mMenu;
    private OnMenuItemClickListener onItemClickListener;
    /**
     * Stays 0 until setPosition is first called.
     */
    private int position;

    public SwipeMenuView(SwipeMenu menu) {
        super(menu.getContext());
        mMenu = menu;
        setOrientation(HORIZONTAL);
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            // index is the item's place in the menu's list, with 0 for the leftmost button.
            addItem(items.get(i), i);
        }
    }

    private void addItem(SwipeMenuItem item, final int index) {
        TextView title = new TextView(getContext());
        title.setGravity(Gravity.CENTER);
        title.setText(item.getTitle());
        title.setTextColor(item.getTitleColor());
        // A size of 0 or less keeps the TextView's default text size.
        if (item.getTitleSize() > 0) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
        }
        title.setBackgroundDrawable(item.getBackground());
        // The listener is read at tap time, so it can be set after construction; while none is
        // set, taps do nothing.
        title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onMenuItemClick(position, mMenu, index);
                }
            }
        });
        // Each button takes its item's pixel width, so the menu is as wide as the sum of its
        // items' widths.
        addView(title, new LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /** The row's position in the RecyclerView, as reported to the listener. */
    public void setPosition(int position) {
        this.position = position;
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}
