/*
 * Shows a dropdown list of ListPopWindowItemEntity rows in a PopupWindow that hangs under a parent
 * view and takes its width. Both constructors build the same popup. The one with isServer also
 * finds info1, which lets show() replace the spinner with that panel when the list is empty.
 * Tapping a row hands its entity to the click callback and then closes the popup. Each close,
 * whether by row, outside touch or hide(), then calls the dismiss callback with true when one was
 * given.
 */
package cn.jalterex.cloudconnect.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.adapter.ListPopWindowAdapter;
import cn.jalterex.cloudconnect.bean.ListPopWindowItemEntity;
import cn.jalterex.cloudconnect.inteface.ListPopWindowInteface;

import com.victor.loading.rotate.RotateLoading;

import java.util.List;

public class ListPopWindow {
    /**
     * parent is the anchor for showAsDropDown and sets the popup width; content is the inflated
     * popwindow_list layout.
     */
    private View parent, content;
    /**
     * The constructor's list is kept by reference, so update() clearing and refilling it also
     * changes the caller's list.
     */
    private List<ListPopWindowItemEntity> data;
    private ListPopWindowAdapter adapter;
    private ListView dataview;
    private Context context;
    private PopupWindow window;
    /**
     * inteface receives the tapped entity; dismiss may be null, and otherwise receives true each
     * time the popup closes.
     */
    private ListPopWindowInteface inteface, dismiss;
    /**
     * Only the six-argument constructor looks up info1; with the other constructor it stays null.
     */
    private FrameLayout info,info1;
    private RotateLoading loading;
    /**
     * Only the six-argument constructor sets this, so show() touches info1 only when info1 was
     * looked up.
     */
    private boolean isServer = false;

    public ListPopWindow(Context context, View parent, List tdata, ListPopWindowInteface tinteface, ListPopWindowInteface tdismiss) {
        this.context = context;
        this.parent = parent;
        this.inteface = tinteface;
        this.data = tdata;
        this.dismiss = tdismiss;
        content = View.inflate(context, R.layout.popwindow_list, null);
        dataview = (ListView) content.findViewById(R.id.data);

        info = (FrameLayout) content.findViewById(R.id.info);
        loading = (RotateLoading) content.findViewById(R.id.loading);

        // Width is read once here; if parent has not been laid out yet, getWidth() returns 0.
        window = new PopupWindow(content, parent.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        window.setBackgroundDrawable(cd);
        window.setAnimationStyle(R.style.ListPopWindow);
        window.update();
        window.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        window.setTouchable(true);
        window.setOutsideTouchable(true);
        // ACTION_OUTSIDE events, delivered because outside touch is enabled above, close the popup
        // and are consumed; any other event returns false so the popup handles it as usual.
        window.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    window.dismiss();
                    return true;
                } else
                    return false;
            }
        });
        adapter = new ListPopWindowAdapter(data, context);
        dataview.setAdapter(adapter);
        // The entity is read from data at the tapped position, so data must match the rows the
        // adapter shows; the selection callback runs before dismiss, so it always precedes the
        // dismiss callback.
        dataview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                inteface.onClick(data.get(position));
                window.dismiss();
            }
        });
        // Runs on every close: row tap, outside touch or hide().
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (ListPopWindow.this.dismiss != null)
                    ListPopWindow.this.dismiss.onClick(true);
            }
        });
    }

    /**
     * Same setup as the first constructor, plus the info1 lookup and the isServer flag.
     */
    public ListPopWindow(Context context, View parent, List tdata, ListPopWindowInteface tinteface, ListPopWindowInteface tdismiss, boolean isServer) {
        this.context = context;
        this.parent = parent;
        this.inteface = tinteface;
        this.data = tdata;
        this.dismiss = tdismiss;
        content = View.inflate(context, R.layout.popwindow_list, null);
        dataview = (ListView) content.findViewById(R.id.data);

        info = (FrameLayout) content.findViewById(R.id.info);
        info1 = (FrameLayout) content.findViewById(R.id.info1);
        loading = (RotateLoading) content.findViewById(R.id.loading);

        window = new PopupWindow(content, parent.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        window.setBackgroundDrawable(cd);
        window.setAnimationStyle(R.style.ListPopWindow);
        window.update();
        window.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        window.setTouchable(true);
        window.setOutsideTouchable(true);
        window.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    window.dismiss();
                    return true;
                } else
                    return false;
            }
        });
        adapter = new ListPopWindowAdapter(data, context);
        dataview.setAdapter(adapter);
        dataview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                inteface.onClick(data.get(position));
                window.dismiss();
            }
        });
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (ListPopWindow.this.dismiss != null)
                    ListPopWindow.this.dismiss.onClick(true);
            }
        });
        this.isServer = isServer;
    }

    /**
     * Replaces the shared list's contents in place instead of swapping the reference, refreshes
     * the adapter, and shows the popup again; a constructor list [a, b] followed by update([c])
     * leaves [c] in both places.
     */
    public void update(List data) {
        this.data.clear();
        this.data.addAll(data);
        adapter.notifyDataSetChanged();
        // The y offset of -1 lifts the popup one pixel so it overlaps the anchor's bottom edge.
        window.showAsDropDown(parent, 0, -1);
    }

    /**
     * With no rows the spinner starts. In server mode an empty list stops it at once and shows
     * info1, and a filled list hides info1. Outside server mode nothing in this class stops the
     * spinner; getLoading() exposes it.
     */
    public void show() {
        if (data.size() <= 0)
            loading.start();
        adapter.notifyDataSetChanged();
        window.showAsDropDown(parent, 0, -1);
        if (isServer && data.size() == 0) {
            loading.stop();
            info1.setVisibility(View.VISIBLE);
        } else if (isServer && data.size() > 0) {
            info1.setVisibility(View.GONE);
        }
    }

    public void hide() {
        window.dismiss();
    }

    public FrameLayout getInfo() {
        return info;
    }

    /**
     * These setters only replace the field; the old view stays in the inflated layout, and show()
     * then starts and stops whichever spinner setLoading stored.
     */
    public void setInfo(FrameLayout info) {
        this.info = info;
    }

    public RotateLoading getLoading() {
        return loading;
    }

    public void setLoading(RotateLoading loading) {
        this.loading = loading;
    }
}
