/*
 * Lists search results for picking people. isGeneral fixes the element type for the whole list:
 * User when true, SearchReponseBean.Deft when false. The selection lives in the
 * UserSelectedManager singleton's map, keyed by the User guid or the Deft unique id. Binding reads
 * that map to show or hide the imgCover marker, and a row click toggles the map entry and the
 * marker directly.
 */
package cn.jalterex.cloudconnect.belrazo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.account.bean.SearchReponseBean;
import cn.jalterex.cloudconnect.contacts.bean.User;
import cn.jalterex.cloudconnect.belrazo.manager.UserSelectedManager;
import cn.jalterex.cloudconnect.widgets.CircleImageView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class MXSearchAdapter<T> extends RecyclerView.Adapter  {
    private Context context;
    private List<T> data;
    /**
     * Sets both the cast used in bind and the key used in the selection map; if the list's element
     * class does not match, onBindViewHolder throws ClassCastException.
     */
    private boolean isGeneral;

    public MXSearchAdapter(List<T> mData, Context context,boolean isGeneral) {
        this.data = mData;
        this.context = context;
        this.isGeneral = isGeneral;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.contacts_user_search_item_mx, parent, false);
        RecyclerView.ViewHolder holder = new UserHoler(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserHoler viewHolder = (UserHoler) holder;
        // The holder keeps the mode and the bound bean so its click listener acts on the row
        // currently shown.
        viewHolder.setGeneral(isGeneral);
        if(isGeneral){
            User user = (User)data.get(position);
            viewHolder.avatar.setImageURI(user.getAvatar());
            viewHolder.name.setText(user.getUsername());
            viewHolder.deptname.setText(user.getGroupname());
            viewHolder.setUser(user);
            // The marker shows only when the selection map already holds this guid, so a recycled
            // row always gets the current state.
            if (UserSelectedManager.getInstance().getDatas().containsKey(user.getGuid())) {
                viewHolder.imgCover.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imgCover.setVisibility(View.GONE);
            }
        }else{
            SearchReponseBean.Deft deft = (SearchReponseBean.Deft)data.get(position);
            viewHolder.avatar.setImageURI(deft.getAvatar());
            viewHolder.name.setText(deft.getUsername());
            viewHolder.deptname.setText(deft.getDept_name());
            viewHolder.setDeft(deft);
            if (UserSelectedManager.getInstance().getDatas().containsKey(deft.getUnique_id())) {
                viewHolder.imgCover.setVisibility(View.VISIBLE);
            } else {
                viewHolder.imgCover.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class UserHoler extends RecyclerView.ViewHolder {
        private TextView deptname;
        public TextView name;
        private SimpleDraweeView avatar;//头像
        private CircleImageView imgCover;
        /**
         * Only the field matching isGeneral is set during bind; the other may still hold a bean
         * from an earlier row.
         */
        private User user;
        private SearchReponseBean.Deft deft;
        private boolean isGeneral;

        public SearchReponseBean.Deft getDeft() {
            return deft;
        }

        public void setDeft(SearchReponseBean.Deft deft) {
            this.deft = deft;
        }

        public boolean isGeneral() {
            return isGeneral;
        }

        public void setGeneral(boolean general) {
            isGeneral = general;
        }

        public User getUser() {
            return user;
        }

        public void setUser(User user) {
            this.user = user;
        }

        public UserHoler(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            deptname =  (TextView) itemView.findViewById(R.id.deptname);
            avatar =  (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            imgCover = (CircleImageView)itemView.findViewById(R.id.hidden);
            // Attached once per holder; isGeneral, user and deft are read at click time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isGeneral()){
                        // Toggle: a present key is removed straight from the map returned by
                        // getDatas and the marker is hidden; otherwise addData adds the bean and
                        // the marker is shown. No notify call follows, since the holder updates
                        // its own view.
                        if (UserSelectedManager.getInstance().getDatas().containsKey(user.getGuid())) {
                            UserSelectedManager.getInstance().getDatas().remove(user.getGuid());
                            imgCover.setVisibility(View.GONE);
                        }else {
                            UserSelectedManager.getInstance().addData(user);
                            imgCover.setVisibility(View.VISIBLE);
                        }

                    }else{
                        // Same toggle for Deft rows, keyed by unique id.
                        if (UserSelectedManager.getInstance().getDatas().containsKey(deft.getUnique_id())) {
                            UserSelectedManager.getInstance().getDatas().remove(deft.getUnique_id());
                            imgCover.setVisibility(View.GONE);
                        }else {
                            UserSelectedManager.getInstance().addData(deft);
                            imgCover.setVisibility(View.VISIBLE);
                        }
                    }

                }
            });
        }
    }
}
