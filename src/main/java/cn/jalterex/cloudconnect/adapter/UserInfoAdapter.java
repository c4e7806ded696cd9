/*
 * Shows a list of strings, each row wrapped by SwapWrapperUtils in a SwipeMenuLayout that reveals
 * a single red delete action built by create(). The adapter is its own SwipeMenuBuilder, and each
 * menu it creates gets the OnMenuItemClickListener set at that moment. Taps and long presses go to
 * a ProfileListAdapter.OnItemClickListener. The item passed is looked up from the holder's current
 * position minus one. When isEmail is set, each row's label is replaced with the email string.
 */
package cn.jalterex.cloudconnect.adapter;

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
import cn.jalterex.cloudconnect.widgets.swapmenu.SwapWrapperUtils;
import cn.jalterex.cloudconnect.widgets.swapmenu.SwipeMenuBuilder;
import cn.jalterex.cloudconnect.widgets.swapmenu.SwipeMenuLayout;
import cn.jalterex.cloudconnect.widgets.swapmenu.SwipeMenuView;
import cn.jalterex.cloudconnect.widgets.swapmenu.bean.SwipeMenu;
import cn.jalterex.cloudconnect.widgets.swapmenu.bean.SwipeMenuItem;

import java.util.List;

public class UserInfoAdapter extends RecyclerView.Adapter implements SwipeMenuBuilder {

    private Context context;

    private List<String> data;
    //用于加载item中的布局
    LayoutInflater inflater;
    private SwipeMenuBuilder swipeMenuBuilder;
    /**
     * May be null; the click and long-click handlers then do nothing, and long presses report the
     * event as not consumed.
     */
    public ProfileListAdapter.OnItemClickListener mOnItemClickListener;

    public SwipeMenuView.OnMenuItemClickListener getOnMenuItemClickListener() {
        return onMenuItemClickListener;
    }

    /**
     * Read only when a holder is created, so set it before the list first lays out; menus built
     * earlier keep the listener they were given.
     */
    public void setOnMenuItemClickListener(SwipeMenuView.OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    private SwipeMenuView.OnMenuItemClickListener onMenuItemClickListener;
    /**
     * Only notifies; the caller must already have removed the entry from data, or the count and
     * the shown rows disagree.
     */
    public void remove(int pos) {
        notifyItemRemoved(pos);
    }
    private boolean isEmail = false;
    public UserInfoAdapter(Context context, List<String> data, boolean isEmail) {
        this.data = data;
        inflater = LayoutInflater.from(context);
        this.isEmail = isEmail;
        this.context = context;
        //必须添加
        swipeMenuBuilder = this;
    }

    /**
     * Leaves isEmail false, so row labels keep the layout's own text.
     */
    public UserInfoAdapter(Context context, List<String> data) {
        this.data = data;
        inflater = LayoutInflater.from(context);
        this.context = context;
        //必须添加
        swipeMenuBuilder = this;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Goes through swipeMenuBuilder, which both constructors set to this adapter; each row
        // gets a freshly built menu view.
        SwipeMenuView view = swipeMenuBuilder.create();
        SwipeMenuLayout swipeMenuLayout = SwapWrapperUtils.wrap(parent, R.layout.tel_item, view, new BounceInterpolator(), new LinearInterpolator());

        ItemHolder viewHolder = new ItemHolder(swipeMenuLayout);
        // Listeners are attached once per holder here, not on each bind, so they look up the
        // position again on every tap.
        setListener(parent, viewHolder, viewType);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder itemHolder = (ItemHolder)holder;
        String name = data.get(position);
        itemHolder.email.setText(name);
        // isEmail is fixed per adapter, so either every row shows the email label or every row
        // keeps the layout text.
        if (isEmail){
            itemHolder.name.setText(R.string.user_email);
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        public TextView email;
        public TextView name;

        public ItemHolder(View itemView) {
            super(itemView);
            email = (TextView) itemView.findViewById(R.id.tel);
            name = (TextView)itemView.findViewById(R.id.textname);
        }
    }

    /**
     * Callback pair for a tap and a long press. Each method receives the row view, its holder, the
     * item and its index; the long-press return value says whether the event was consumed.
     */
    public interface OnItemClickListener<T> {
        /**
         * 单击事件
         *
         * @param itemView view
         * @param holder   viewHolder
         * @param data     数据实例
         */
        void onItemClick(View itemView, RecyclerView.ViewHolder holder, T data, int index);

        /**
         * 长按事件
         *
         * @param itemView view
         * @param holder   viewHolder
         * @param data     数据实例
         * @return true 消费事件；false 不消费
         */
        boolean onItemLongClick(View itemView, RecyclerView.ViewHolder holder, T data, int index);

    }


    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_FIRST : TYPE_NORMAL;
    }
    //正常Item
    private final int TYPE_NORMAL = 1;
    //首行
    private final int TYPE_FIRST = 0;




    protected void setListener(final ViewGroup parent, final ItemHolder viewHolder, int viewType) {
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is read at click time, so it reflects rows removed after this
                    // holder was bound; the list's refresh header is row 0.
                    int position = viewHolder.getAdapterPosition() - 1;
                    // Example: a row at adapter position 3 maps to data index 2, which is used
                    // both for the item lookup and as the index argument.
                    mOnItemClickListener.onItemClick(v, viewHolder, data.get(position), position);
                }
            }
        });


        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemClickListener != null) {
                    int position = viewHolder.getAdapterPosition() - 1;
                    // Same index shift as a tap; the listener's return value decides whether the
                    // long press is consumed.
                    return mOnItemClickListener.onItemLongClick(v, viewHolder, data.get(position), position);
                }
                return false;
            }
        });


    }



    /**
     * 必须重写
     */
    @Override
    public SwipeMenuView create() {
        // 创建菜单
        SwipeMenu menu = new SwipeMenu(context);
        // 创建菜单项
        SwipeMenuItem deleteItem = new SwipeMenuItem(context);
        // The title is read from resources on each call, so it follows the current configuration's
        // language.
        deleteItem.setTitle(context.getResources().getString(R.string.self_delete)).setTitleColor(Color.WHITE)
                .setBackground(new ColorDrawable(Color.RED))
                .setTitleSize(15);
        //创建完之后一定要调用该方法添加
        menu.addMenuItem(deleteItem);

        // Attaches whatever menu-item listener is stored at this moment.
        SwipeMenuView menuView = new SwipeMenuView(menu);
        menuView.setOnMenuItemClickListener(onMenuItemClickListener);
        return menuView;
    }
    /**
     * Replaces any earlier listener. Holders read the field at click time, so the change affects
     * rows that already exist.
     */
    public void setOnItemClickListener(ProfileListAdapter.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
