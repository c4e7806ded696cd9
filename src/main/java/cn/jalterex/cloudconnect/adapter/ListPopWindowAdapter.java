/*
 * Feeds a list of ListPopWindowItemEntity to a list widget. Each row is a TextView showing the
 * entry's name, inflated from ui_list_pop_item, or an old row that the widget offers for reuse.
 */
package cn.jalterex.cloudconnect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.bean.ListPopWindowItemEntity;

import java.util.List;

/**
 * Rows of a ListPopWindow, one name each, over the caller's list.
 */
public class ListPopWindowAdapter extends BaseAdapter {
    private List<ListPopWindowItemEntity> data;
    private Context context;

    /**
     * Takes a raw List, so the element type is not checked until getView calls getName.
     */
    public ListPopWindowAdapter(List data, Context context) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows instead of failing.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The layout's root must be a TextView, because getView casts the row to one.
            convertView = LayoutInflater.from(context).inflate(R.layout.ui_list_pop_item, parent, false);
        }
        ((TextView) convertView).setText(data.get(position).getName());
        return convertView;
    }
}
