/*
 * Shows people in swipeable rows. onCreateViewHolder wraps each row in a SwipeMenuLayout that
 * carries a one-item delete menu built by create(). onBindViewHolder fills avatar, name and
 * department according to which of three bean classes the list element is. Taps and long presses
 * go to the externally set ProfileListAdapter.OnItemClickListener, and menu taps go to the
 * OnMenuItemClickListener. The menu listener is copied into each menu when its row is created, so
 * it must be set before the first rows are built.
 */
package cn.jalterex.cloudconnect.belrazo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.account.bean.GetDepartmentResponseBean;
import cn.jalterex.cloudconnect.account.bean.SearchReponseBean;
import cn.jalterex.cloudconnect.adapter.ProfileListAdapter;
import cn.jalterex.cloudconnect.contacts.bean.User;
import cn.jalterex.cloudconnect.widgets.CircleImageView;
import cn.jalterex.cloudconnect.widgets.swapmenu.SwapWrapperUtils;
import cn.jalterex.cloudconnect.widgets.swapmenu.SwipeMenuBuilder;
import cn.jalterex.cloudconnect.widgets.swapmenu.SwipeMenuLayout;
import cn.jalterex.cloudconnect.widgets.swapmenu.SwipeMenuView;
import cn.jalterex.cloudconnect.widgets.swapmenu.bean.SwipeMenu;
import cn.jalterex.cloudconnect.widgets.swapmenu.bean.SwipeMenuItem;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belrazo.sdk.MXGroupChatSession;

import java.util.List;

public class MXCreateChatAdapter extends RecyclerView.Adapter implements SwipeMenuBuilder {
    private List<MXGroupChatSession> data;
    private Context context;
    private SwipeMenuView.OnMenuItemClickListener onMenuItemClickListener;
    public ProfileListAdapter.OnItemClickListener mOnItemClickListener;
    /**
     * Points at this adapter itself, so onCreateViewHolder builds each menu through this class's
     * own create().
     */
    private SwipeMenuBuilder swipeMenuBuilder;
    public SwipeMenuView.OnMenuItemClickListener getOnMenuItemClickListener() {
        return onMenuItemClickListener;
    }

    public void setOnMenuItemClickListener(SwipeMenuView.OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public MXCreateChatAdapter(Context context, List<MXGroupChatSession> data) {
        this.data = data;
        inflater = LayoutInflater.from(context);
        this.context = context;
        swipeMenuBuilder = this;
    }

    LayoutInflater inflater;

    /**
     * Only notifies the RecyclerView; the element must already be gone from data so getItemCount
     * agrees with the removal.
     */
    public void remove(int pos) {
        notifyItemRemoved(pos);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the stable id.
        return position;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A new menu view per holder, holding whatever menu listener is set at this moment.
        SwipeMenuView menuView = swipeMenuBuilder.create();
        // Inflates the row layout inside a SwipeMenuLayout next to the menu view, passing bounce
        // and linear interpolators for its animations.
        final SwipeMenuLayout swipeMenuLayout = SwapWrapperUtils.wrap(parent, R.layout.contacts_user_search_item_mx,
                menuView, new BounceInterpolator(), new LinearInterpolator());
        ItemHolder itemHolder = new ItemHolder(swipeMenuLayout);
        // Click listeners are attached once per holder and look up the adapter position when
        // fired.
        setListener(parent, itemHolder, viewType);
        return itemHolder;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatar;//头像
        public TextView username;
        public CircleImageView imgCover;
        public TextView deptname;

        public ItemHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            username = (TextView) itemView.findViewById(R.id.name);
            // The R.id.hidden view, which every bind branch makes visible.
            imgCover = (CircleImageView) itemView.findViewById(R.id.hidden);
            deptname = (TextView) itemView.findViewById(R.id.deptname);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder) holder;
        // The element's class decides the binding; an element of none of the three classes leaves
        // the recycled holder's previous content in place.
        Object o = data.get(position);
        if (o instanceof User) {
            User user = (User) o;
            itemHolder.imgCover.setVisibility(View.VISIBLE);
            itemHolder.avatar.setImageURI(user.getAvatar());
            itemHolder.username.setText(user.getUsername());
            // A null group name becomes empty text.
            itemHolder.deptname.setText(user.getGroupname() == null ? "" : user.getGroupname());
        } else if (o instanceof GetDepartmentResponseBean.Employee) {
            GetDepartmentResponseBean.Employee employee = (GetDepartmentResponseBean.Employee) o;
            itemHolder.imgCover.setVisibility(View.VISIBLE);
            itemHolder.avatar.setImageURI(employee.getAvatar());
            itemHolder.username.setText(employee.getFull_name());
            itemHolder.deptname.setText("");
        } else if (o instanceof SearchReponseBean.Deft) {
            SearchReponseBean.Deft deft = (SearchReponseBean.Deft) o;
            itemHolder.imgCover.setVisibility(View.VISIBLE);
            itemHolder.avatar.setImageURI(deft.getAvatar());
            itemHolder.username.setText(deft.getUsername());
            itemHolder.deptname.setText(deft.getDept_name());
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gets type 0 and every other position gets 1; onCreateViewHolder builds the
        // same row for both.
        return position == 0 ? 0 : 1;
    }

    protected void setListener(final ViewGroup parent, final ItemHolder viewHolder, int viewType) {
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // A tap reports the element one before the tapped position: tapping position 3
                    // passes data.get(2) with pos 2. The long press below passes the tapped index
                    // itself.
                    int position = viewHolder.getAdapterPosition();
                    mOnItemClickListener.onItemClick(v, viewHolder, data.get(position-1), position-1);
                }
            }
        });
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemClickListener != null) {
                    int position = viewHolder.getAdapterPosition();
                    // Returning the listener's result lets it consume the long press; with no
                    // listener the event is left unconsumed.
                    return mOnItemClickListener.onItemLongClick(v, viewHolder, data.get(position), position);
                }
                return false;
            }
        });
    }

    @Override
    public SwipeMenuView create() {
        SwipeMenu menu = new SwipeMenu(context);

        SwipeMenuItem delMenu = new SwipeMenuItem(context);
        delMenu.setTitle(context.getResources().getString(R.string.self_delete))
                .setTitleColor(Color.WHITE)
                .setBackground(new ColorDrawable(Color.RED))
                .setTitleSize(15);

        menu.addMenuItem(delMenu);

        SwipeMenuView menuView = new SwipeMenuView(menu);
        menuView.setOnMenuItemClickListener(onMenuItemClickListener);
        return menuView;
    }

    /**
     * Generic listener shape; setOnItemClickListener takes ProfileListAdapter's listener type
     * instead.
     */
    public interface OnItemClickListener<T> {
        void onItemClick(View view, RecyclerView.ViewHolder holder, T data, int pos);
        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, T data, int pos);
    }
    public void setOnItemClickListener(ProfileListAdapter.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
