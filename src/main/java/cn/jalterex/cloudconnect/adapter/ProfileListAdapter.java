/*
 * Binds each list element to a row wrapped in a swipe menu, showing the name and server for
 * VPNProfile elements and the element's string form for anything else. Click listeners are
 * attached once per holder in onCreateViewHolder. They read the holder's position only when a
 * click happens, so a reused or shifted row reports the element it shows now.
 */
package cn.jalterex.cloudconnect.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.database.entity.VPNProfile;
import cn.jalterex.cloudconnect.widgets.swapmenu.SwapWrapperUtils;
import cn.jalterex.cloudconnect.widgets.swapmenu.SwipeMenuBuilder;
import cn.jalterex.cloudconnect.widgets.swapmenu.SwipeMenuLayout;

import java.util.List;

/**
 * Rows of VPN profiles (name and server) in a SwapRecyclerView. The context must be the
 * SwipeMenuBuilder of the rows' menus. Clicks report the index in the data list.
 */
public class ProfileListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<T> data;
    private SwipeMenuBuilder swipeMenuBuilder;
    private OnItemClickListener<T> mOnItemClickListener;

    public ProfileListAdapter(List<T> data, Context context) {
        this.data = data;
        // The cast throws ClassCastException here if the context does not implement
        // SwipeMenuBuilder.
        this.swipeMenuBuilder = (SwipeMenuBuilder) context;
    }

    /** Only notifies; the caller has already taken the row out of the list. */
    public void remove(int pos) {
        notifyItemRemoved(pos);
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row gets a fresh menu from swipeMenuBuilder.create(), wrapped around
        // ui_profile_list_item.
        SwipeMenuLayout layout = SwapWrapperUtils.wrap(parent, R.layout.ui_profile_list_item,
                swipeMenuBuilder.create(), new BounceInterpolator(), new LinearInterpolator());
        final ItemHolder holder = new ItemHolder(layout);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = dataIndex(holder);
                // A click is ignored when no listener is set or when it has no matching data
                // element, such as on the header.
                if (mOnItemClickListener != null && index >= 0) {
                    mOnItemClickListener.onItemClick(v, holder, data.get(index), index);
                }
            }
        });
        layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int index = dataIndex(holder);
                // Returns false, leaving the press unhandled, when there is no listener or no data
                // element; otherwise the listener's answer is the result.
                return mOnItemClickListener != null && index >= 0
                        && mOnItemClickListener.onItemLongClick(v, holder, data.get(index), index);
            }
        });
        return holder;
    }

    /** The list's refresh header is position 0, so row n of the list is data index n - 1. */
    private int dataIndex(RecyclerView.ViewHolder holder) {
        // Example: position 3 gives index 2, while position 0 gives -1 and NO_POSITION (-1) gives
        // -2; the callers' index >= 0 check stops both.
        int index = holder.getAdapterPosition() - 1;
        // With four elements, position 5 gives index 4, which is not below the size, so it becomes
        // -1.
        return index < data.size() ? index : -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        T item = data.get(position);
        // Any other T shows String.valueOf(item), which is "null" for a null element, and clears
        // the server text so a reused row keeps no old server.
        if (item instanceof VPNProfile) {
            itemHolder.name.setText(((VPNProfile) item).getName());
            itemHolder.server.setText(((VPNProfile) item).getServer());
        } else {
            itemHolder.name.setText(String.valueOf(item));
            itemHolder.server.setText(null);
        }
    }

    private static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView server;

        ItemHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.ui_profile_name);
            server = (TextView) itemView.findViewById(R.id.ui_profile_server);
        }
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View itemView, RecyclerView.ViewHolder holder, T data, int position);

        boolean onItemLongClick(View itemView, RecyclerView.ViewHolder holder, T data, int position);
    }
}
