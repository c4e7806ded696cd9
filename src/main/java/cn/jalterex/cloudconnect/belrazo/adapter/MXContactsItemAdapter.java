/*
 * Adapter that renders a mixed list of company, department and user rows, each built from one
 * ContactItemBean. Each row binds from one of two data models, chosen by the item's isGeneral
 * flag. Tapping a company or department row builds an MXContactsChild fragment with IS_GENERAL
 * plus either a gid or an account_uniqueid, and passes it with the row's name to the activity's
 * replaceFragment. Tapping a user row toggles that user in the UserSelectedManager selection map,
 * and the imgCover overlay marks rows that are selected. Holders keep the model set at bind time,
 * so their click handlers act on whichever item was bound to them most recently.
 */
package cn.jalterex.cloudconnect.belrazo.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.account.bean.GetContactsResponseBean;
import cn.jalterex.cloudconnect.account.bean.GetDepartmentResponseBean;
import cn.jalterex.cloudconnect.bean.ContactItemBean;
import cn.jalterex.cloudconnect.contacts.bean.Dept;
import cn.jalterex.cloudconnect.contacts.bean.User;
import cn.jalterex.cloudconnect.belrazo.activity.MXContactsActivity;
import cn.jalterex.cloudconnect.belrazo.fragment.MXContactsChild;
import cn.jalterex.cloudconnect.belrazo.manager.UserSelectedManager;
import cn.jalterex.cloudconnect.widgets.CircleImageView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class MXContactsItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ContactItemBean> data;
    private Context context;

    private MXContactsActivity activity;

    public MXContactsItemAdapter(
            List<ContactItemBean> data, Context context, MXContactsActivity activity) {
        this.data = data;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null when the view type matches none of the three constants; since getItemViewType
        // returns the bean's own type, any other type value yields no holder.
        RecyclerView.ViewHolder holer = null;
        View v;
        if (ContactItemBean.COMPANY_TYPE == viewType) {
            v = LayoutInflater.from(context)
                    .inflate(R.layout.contacts_company_item, parent, false);
            holer = new CompanyHoler(v);
        } else if (ContactItemBean.DEPT_TYPE == viewType) {
            v = LayoutInflater.from(context)
                    .inflate(R.layout.contacts_dept_item, parent, false);
            holer = new DeptHoler(v);
        } else if (ContactItemBean.USER_TYPE == viewType) {
            v = LayoutInflater.from(context)
                    .inflate(R.layout.contacts_user_item_mx, parent, false);
            holer = new UserHoler(v);
        }

        return holer;
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts below are safe only because getItemViewType and onCreateViewHolder use the
        // same type constants, so a holder of type X is only ever bound to an item of type X.
        ContactItemBean itemBean = data.get(position);
        if (itemBean.getType() == ContactItemBean.COMPANY_TYPE) {
            CompanyHoler tag = (CompanyHoler) holder;
            // Company rows come from a Corporation in non-general mode and from a Dept in general
            // mode. Only the matching field is set, and the other keeps whatever an earlier bind
            // left in it.
            if (!itemBean.isGeneral()) {
                tag.setCorporation(itemBean.getCorporation());
                tag.name.setText(itemBean.getCorporation().getName());
            } else {
                tag.setDept(itemBean.getDept());
                tag.name.setText(itemBean.getDept().getName());
            }
            // The flag must be stored alongside the model, because the click handler reads it to
            // decide which field to use.
            tag.setGeneral(itemBean.isGeneral());
        } else if (ContactItemBean.DEPT_TYPE == itemBean.getType()) {
            DeptHoler tag = (DeptHoler) holder;
            if (!itemBean.isGeneral()) {
                tag.setDepartment(itemBean.getDepartment());
                tag.name.setText(itemBean.getDepartment().getName());
            } else {
                tag.setDept(itemBean.getDept());
                tag.name.setText(itemBean.getDept().getName());
            }
            tag.setGeneral(itemBean.isGeneral());
        } else if (ContactItemBean.USER_TYPE == itemBean.getType()) {
            UserHoler tag = (UserHoler) holder;
            tag.setGeneral(itemBean.isGeneral());
            if (!itemBean.isGeneral()) {
                tag.setEmployee(itemBean.getEmployee());
                tag.name.setText(itemBean.getEmployee().getFull_name());
                tag.avatar.setImageURI(itemBean.getEmployee().getAvatar());
                // The overlay is recomputed on every bind because holders are recycled. Without
                // the else branch, a reused holder would keep the previous row's selection mark.
                if (UserSelectedManager.getInstance().getDatas().containsKey(itemBean.getEmployee().getUnique_id())) {
                    tag.imgCover.setVisibility(View.VISIBLE);
                } else {
                    tag.imgCover.setVisibility(View.GONE);
                }
            } else {
                tag.setUser(itemBean.getUser());
                tag.name.setText(itemBean.getUser().getUsername());
                tag.avatar.setImageURI(itemBean.getUser().getAvatar());
                // General users are looked up by guid and non-general ones by unique_id; the click
                // handler toggles by the same keys.
                if (UserSelectedManager.getInstance().getDatas().containsKey(itemBean.getUser().getGuid())) {
                    tag.imgCover.setVisibility(View.VISIBLE);
                } else {
                    tag.imgCover.setVisibility(View.GONE);
                }
            }

        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes whenever rows are inserted or
        // removed above it.
        return position;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds both possible company models plus the mode flag; binding fills in only the one that
     * matches the mode.
     */
    public class CompanyHoler extends RecyclerView.ViewHolder {
        private GetContactsResponseBean.Corporation corporation;
        private Dept dept;
        private boolean isGeneral;
        public TextView name;

        public boolean isGeneral() {
            return isGeneral;
        }

        public void setGeneral(boolean general) {
            isGeneral = general;
        }

        public GetContactsResponseBean.Corporation getCorporation() {
            return corporation;
        }

        public void setCorporation(GetContactsResponseBean.Corporation corporation) {
            this.corporation = corporation;
        }

        public Dept getDept() {
            return dept;
        }

        public void setDept(Dept dept) {
            this.dept = dept;
        }

        public CompanyHoler(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            // Registered once when the holder is created, so it reads the holder's fields at click
            // time rather than capturing them at bind time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MXContactsChild fragment = new MXContactsChild();
                    Bundle args = new Bundle();
                    args.putBoolean("IS_GENERAL", isGeneral);
                    String name;
                    // In general mode the child is opened by the Dept's gid. Otherwise it is
                    // opened by the unique_id of the corporation's root department, and the name
                    // comes from the corporation itself.
                    if (isGeneral()) {
                        args.putInt("gid", dept.getGid());
                        name = dept.getName();
                    } else {
                        args.putString("account_uniqueid", corporation
                                .getRoot_department().getUnique_id());
                        name=corporation.getName();
                    }
                    fragment.setArguments(args);
                    activity.replaceFragment(fragment, name);
                }
            });
        }
    }

    /**
     * Works like the company holder, except that in non-general mode it opens the child by the
     * department's own unique_id.
     */
    public class DeptHoler extends RecyclerView.ViewHolder {
        private GetDepartmentResponseBean.Department department;
        private Dept dept;
        private boolean isGeneral;
        public TextView name;

        public GetDepartmentResponseBean.Department getDepartment() {
            return department;
        }

        public void setDepartment(GetDepartmentResponseBean.Department department) {
            this.department = department;
        }

        public boolean isGeneral() {
            return isGeneral;
        }

        public void setGeneral(boolean general) {
            isGeneral = general;
        }

        public Dept getDept() {
            return dept;
        }

        public void setDept(Dept dept) {
            this.dept = dept;
        }

        public DeptHoler(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MXContactsChild fragment = new MXContactsChild();
                    Bundle args = new Bundle();
                    args.putBoolean("IS_GENERAL", isGeneral);
                    String name = null;
                    if (isGeneral()) {
                        args.putInt("gid", dept.getGid());
                        name = dept.getName();
                    } else {
                        args.putString("account_uniqueid", department
                                .getUnique_id());
                        name=department.getName();
                    }


                    fragment.setArguments(args);
                    activity.replaceFragment(fragment, name);
                }
            });

        }
    }

    /**
     * Shows a user's name and avatar; imgCover is the selection overlay found under R.id.hidden.
     */
    public class UserHoler extends RecyclerView.ViewHolder {
        private GetDepartmentResponseBean.Employee employee;
        private User user;
        private boolean isGeneral;
        public TextView name;
        private SimpleDraweeView avatar;
        private CircleImageView imgCover;

        public GetDepartmentResponseBean.Employee getEmployee() {
            return employee;
        }

        public void setEmployee(GetDepartmentResponseBean.Employee employee) {
            this.employee = employee;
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
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            imgCover = (CircleImageView) itemView.findViewById(R.id.hidden);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click toggles selection. If the key is already in the map, it is removed
                    // directly from getDatas() and the overlay is hidden. Otherwise the model is
                    // added through addData and the overlay is shown. Tapping the same row twice
                    // therefore leaves it unselected.
                    if (isGeneral()) {
                        if (UserSelectedManager.getInstance().getDatas().containsKey(user
                                .getGuid())) {
                            UserSelectedManager.getInstance().getDatas().remove(user.getGuid());
                            imgCover.setVisibility(View.GONE);
                        } else {
                            UserSelectedManager.getInstance().addData(user);
                            imgCover.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (UserSelectedManager.getInstance().getDatas().containsKey(employee
                                .getUnique_id())) {
                            UserSelectedManager.getInstance().getDatas().remove(employee.getUnique_id());
                            imgCover.setVisibility(View.GONE);
                        } else {
                            UserSelectedManager.getInstance().addData(employee);
                            imgCover.setVisibility(View.VISIBLE);
                        }
                    }

                }
            });
        }
    }
}
