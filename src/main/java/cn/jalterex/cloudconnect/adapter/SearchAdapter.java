/*
 * Lists contact search results in one of two shapes chosen at construction. When isGeneral is true
 * every item is a User; otherwise every item is a SearchReponseBean.Deft. Binding fills in avatar,
 * name and department from the matching type and stores that object on the holder. Tapping a row
 * opens ContactsUserActivity with extras taken from the stored object.
 */
package cn.jalterex.cloudconnect.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.account.bean.SearchReponseBean;
import cn.jalterex.cloudconnect.activity.ContactsUserActivity;
import cn.jalterex.cloudconnect.contacts.bean.User;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 *   联系人搜索结果适配器
 **/
public class SearchAdapter<T> extends RecyclerView.Adapter {
    /**
     * Every element must match the isGeneral choice; a mismatched element fails with
     * ClassCastException in onBindViewHolder.
     */
    private List<T> data;
    private Context context;
    private boolean isGeneral;

    public SearchAdapter(List<T> mData, Context context, boolean isGeneral) {
        data = mData;
        this.context = context;
        this.isGeneral = isGeneral;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.contacts_user_search_item, parent, false);
        RecyclerView.ViewHolder holder = new UserHoler(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserHoler viewHolder = (UserHoler) holder;
        // Copied onto the holder on each bind, because its click listener reads the holder's own
        // flag rather than the adapter's.
        viewHolder.setGeneral(isGeneral);
        if(isGeneral){
            User user =(User)data.get(position);
            // The Fresco SimpleDraweeView loads the avatar from the given URI string.
            viewHolder.avatar.setImageURI(user.getAvatar());
            viewHolder.name.setText(user.getUsername());
            viewHolder.deptname.setText(user.getGroupname());
            viewHolder.setUser(user);
        } else {
            SearchReponseBean.Deft user =(SearchReponseBean.Deft)data.get(position);
            viewHolder.avatar.setImageURI(user.getAvatar());
            viewHolder.name.setText(user.getUsername());
            // Deft rows take their department from dept_name, while User rows take it from
            // groupname.
            viewHolder.deptname.setText(user.getDept_name());
            viewHolder.setDeft(user);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class UserHoler extends RecyclerView.ViewHolder {
        private SimpleDraweeView avatar;
        public TextView name;
        private TextView deptname;
        /**
         * Shadows the adapter field of the same name; the click listener below resolves isGeneral
         * to this holder field.
         */
        private boolean isGeneral;
        private User user;
        private SearchReponseBean.Deft deft;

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
            deptname = (TextView) itemView.findViewById(R.id.deptname);
            avatar = (SimpleDraweeView)itemView.findViewById(R.id.avatar);

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,ContactsUserActivity.class);
                    // Both branches send the username under the same key, but the id differs. A
                    // User's uid goes under CONSTACTS_USID, and a Deft's unique id goes under
                    // account_uniqueid.
                    intent.putExtra("IS_GENERAL",isGeneral);
                    if(isGeneral()){
                        intent.putExtra("CONSTACTS_USID",user.getUid());
                        intent.putExtra("CONSTACTS_UNAME",user.getUsername());
                    }else{
                        intent.putExtra("account_uniqueid",deft.getUnique_id());
                        intent.putExtra("CONSTACTS_UNAME",deft.getUsername());
                    }
                    context.startActivity(intent);
                }
            });
        }
    }
}
