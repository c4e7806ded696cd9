package cn.jalterex.cloudconnect.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.widgets.BadgeView;
import cn.jalterex.cloudconnect.widgets.swapmenu.SwapWrapperUtils;
import cn.jalterex.cloudconnect.widgets.swapmenu.SwipeMenuBuilder;
import cn.jalterex.cloudconnect.widgets.swapmenu.SwipeMenuLayout;
import cn.jalterex.cloudconnect.widgets.swapmenu.SwipeMenuView;
import cn.jalterex.cloudconnect.widgets.swapmenu.bean.SwipeMenu;
import cn.jalterex.cloudconnect.widgets.swapmenu.bean.SwipeMenuItem;

import com.belrazo.sdk.MXGroupChatSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lists Belrazo group chat sessions. Each row gets a swipe menu with a single delete item, and the
 * list can be narrowed by topic through getFilter().
 */
public class BelrazoAdapter extends RecyclerView.Adapter implements SwipeMenuBuilder, Filterable {
    LayoutInflater inflater;
    private Context context;
    private List<MXGroupChatSession> data;
    private SwipeMenuBuilder swipeMenuBuilder;
    private SwipeMenuView.OnMenuItemClickListener onMenuItemClickListener;
    public ProfileListAdapter.OnItemClickListener mOnItemClickListener;
    private MyFilter filter;
    private final Object mLock = new Object();
    private List<MXGroupChatSession> mOriginalValues;


    public BelrazoAdapter(Context context, List<MXGroupChatSession> data) {
        this.data = data;
        this.mOriginalValues = data;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        // Each onCreateViewHolder calls create() on this adapter, so every row builds its own menu
        // view.
        this.swipeMenuBuilder = this;
    }

    public SwipeMenuView.OnMenuItemClickListener getOnMenuItemClickListener() {
        return onMenuItemClickListener;
    }

    public void setOnMenuItemClickListener(SwipeMenuView.OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    /** The rows as shown: the list given, or the filter's copy during a search. */
    public List<MXGroupChatSession> getData() {
        return data;
    }

    /**
     * Only notifies the RecyclerView. The backing list must already have lost the element at pos.
     */
    public void remove(int pos) {
        notifyItemRemoved(pos);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id changes whenever rows are inserted, removed or filtered.
        return position;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The menu listener is copied into the menu view at this point. setOnMenuItemClickListener
        // must therefore be called before rows are created, because later calls do not reach rows
        // that already exist.
        SwipeMenuView menuView = swipeMenuBuilder.create();
        SwipeMenuLayout swipeMenuLayout = SwapWrapperUtils.wrap(parent,R.layout.belrazo_list_item,menuView,new BounceInterpolator(),new LinearInterpolator());
        ItemHolder viewHolder = new ItemHolder(swipeMenuLayout);
        setListener(parent,viewHolder,viewType);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        MXGroupChatSession session = data.get(position);
        String path = session.getCoverImagePath();

        // Sessions with no cover path show the bundled message icon. The file is decoded
        // synchronously on the bind thread.
        if (path != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            itemHolder.imgAvatar.setImageBitmap(bitmap);
        } else {
            itemHolder.imgAvatar.setImageResource(R.drawable.icon_message_mx);
        }
        itemHolder.tvUsername.setText(session.getTopic());
        long lastFeedTimestamp = session.getLastFeedTimeStamp();
        Date last = new Date(lastFeedTimestamp);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");
        String date = sdf.format(last);
        itemHolder.tvTime.setText(date);
        itemHolder.tvContent.setText(session.getLastFeedContent());
        // The badge is created lazily once per holder and reused afterwards. It is hidden when the
        // count is zero or less, so a recycled row does not keep another session's count.
        int msgs = session.getUnreadFeedCount();
        if (msgs > 0) {
            if (itemHolder.badgeView == null) {
                itemHolder.badgeView = new BadgeView(context);
            }
            itemHolder.badgeView.setVisibility(View.VISIBLE);
            itemHolder.badgeView.setTargetView(itemHolder.imgAvatar);
            itemHolder.badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
            itemHolder.badgeView.setBadgeMargin(0, 0, 0, 0);
            itemHolder.badgeView.setBadgeCount(msgs);
        } else {
            if (itemHolder.badgeView != null) {
                itemHolder.badgeView.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public int getItemViewType(int position) {
        // The first row gets its own view type, but onCreateViewHolder ignores viewType and uses
        // the same layout for both. The only effect is separate recycle pools.
        return position == 0 ? 0 : 1;
    }

    protected void setListener(final ViewGroup parent, final ItemHolder viewHolder, int viewType) {
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read when the tap happens rather than captured at bind time,
                    // so it reflects moves made since the row was bound.
                    int position = viewHolder.getAdapterPosition();
                    mOnItemClickListener.onItemClick(v, viewHolder,data.get(position-1), position-1);
                }
            }
        });
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemClickListener != null) {
                    int position = viewHolder.getAdapterPosition();
                    return mOnItemClickListener.onItemLongClick(v, viewHolder, data.get(position - 1), position - 1);

                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public SwipeMenuView create() {
        SwipeMenu menu = new SwipeMenu(context);
        SwipeMenuItem item = new SwipeMenuItem(context);
        item.setTitle(context.getResources().getString(R.string.self_delete))
                .setTitleColor(Color.WHITE)
                .setBackground(new ColorDrawable(Color.RED))
                .setTitleSize(15);
        menu.addMenuItem(item);

        SwipeMenuView menuView = new SwipeMenuView(menu);
        menuView.setOnMenuItemClickListener(onMenuItemClickListener);

        return menuView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new MyFilter();
        }
        return filter;
    }

    public void setOnItemClickListener(ProfileListAdapter.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View itemView, RecyclerView.ViewHolder viewHolder, T data, int position);

        boolean onItemLongClick(View itemView, RecyclerView.ViewHolder viewHolder, T data, int position);
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        public BadgeView badgeView;
        public ImageView imgAvatar;
        public TextView tvUsername;
        public TextView tvTime;
        public TextView tvContent;

        public ItemHolder(View itemView) {
            super(itemView);
            imgAvatar = (ImageView) itemView.findViewById(R.id.dialogue_list_img_avatar);
            tvUsername = (TextView) itemView.findViewById(R.id.dialogue_list_tv_username);
            tvTime = (TextView) itemView.findViewById(R.id.dialogue_list_tv_time);
            tvContent = (TextView) itemView.findViewById(R.id.dialogue_list_tv_message);
        }
    }

    class MyFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // Each filtering reads the list passed to the constructor as it is now, so changes to
            // it are seen by the next search.
            // A null or empty query shows that list itself again.
            if (prefix == null || prefix.length() == 0) {
                synchronized (mLock) {
                    results.values = mOriginalValues;
                    results.count = mOriginalValues.size();
                }
            } else {
                String prefixString = prefix.toString().toLowerCase();

                final List<MXGroupChatSession> values = mOriginalValues;
                final int count = values.size();

                final ArrayList<MXGroupChatSession> newValues = new ArrayList<MXGroupChatSession>(count);

                // case-insensitive substring match on the session topic
                for (int i = 0; i < count; i++) {
                    final MXGroupChatSession value = values.get(i);
                    // Every session must have a non-null topic, because a null topic throws here
                    // and aborts the filter.
                    if (value.getTopic().toString().toUpperCase().contains(prefix.toString().toUpperCase())) {
                        newValues.add(value);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The filtered list replaces data, so getItemCount, binding and click lookups all use
            // filtered positions afterwards.
            data = (List<MXGroupChatSession>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetChanged();
            }
        }
    }
}
