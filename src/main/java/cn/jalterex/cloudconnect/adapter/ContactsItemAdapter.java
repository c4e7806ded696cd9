/*
 * Displays a contacts hierarchy of company, department and user rows, choosing layout and holder
 * from each ContactItemBean's type. Each row works in one of two modes set by the bean's general
 * flag. General rows carry Dept and User objects identified by gid and uid, while other rows carry
 * corporation, department and employee objects identified by unique ids. onBindViewHolder copies
 * the matching object and the flag into the holder. Each click listener reads the flag to decide
 * which extras to send, opening a ContactsChild fragment through the activity for company and
 * department rows, or ContactsUserActivity for users.
 */
package cn.jalterex.cloudconnect.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.account.bean.GetContactsResponseBean;
import cn.jalterex.cloudconnect.account.bean.GetDepartmentResponseBean;
import cn.jalterex.cloudconnect.activity.ContactsActivity;
import cn.jalterex.cloudconnect.activity.ContactsUserActivity;
import cn.jalterex.cloudconnect.bean.ContactItemBean;
import cn.jalterex.cloudconnect.contacts.bean.Dept;
import cn.jalterex.cloudconnect.contacts.bean.User;
import cn.jalterex.cloudconnect.fragment.ContactsChild;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ContactsItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context context;
    private List<ContactItemBean> data;
    /**
     * Used by company and department clicks to swap in the child fragment; the inner holder
     * classes are non-static so they can reach it and the context.
     */
    private ContactsActivity activity;

    public ContactsItemAdapter(List<ContactItemBean> data , Context context , ContactsActivity activity) {
        this.data = data;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v ;
        RecyclerView.ViewHolder holer = null;
        // Only the three known types get a holder; any other view type returns null.
        if(ContactItemBean.COMPANY_TYPE == viewType){
            v = LayoutInflater.from(context).inflate(R.layout.contacts_company_item, parent, false);
            holer = new CompanyHoler(v);
        }else if(ContactItemBean.DEPT_TYPE == viewType){
            v = LayoutInflater.from(context).inflate(R.layout.contacts_dept_item, parent, false);
            holer = new DeptHoler(v);
        }else if(ContactItemBean.USER_TYPE == viewType){
            v = LayoutInflater.from(context).inflate(R.layout.contacts_user_item, parent, false);
            holer = new UserHoler(v);
        }
        return holer;
    }



    /**
     * Holder for a top-level company row; it keeps either a Dept in general mode or a Corporation
     * otherwise, plus the flag that says which one is valid.
     */
    public class CompanyHoler extends RecyclerView.ViewHolder {

        public TextView name;
        private Dept dept;

        /**
         * Set on every bind and read when clicked; the stored object that does not match the flag
         * may be left over from an earlier binding and is never read.
         */
        private boolean isGeneral;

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

        private GetContactsResponseBean.Corporation corporation;


        public Dept getDept() {
            return dept;
        }

        public void setDept(Dept dept) {
            this.dept = dept;
        }


        public CompanyHoler(View itemView) {
            super(itemView);
            name = (TextView)itemView.findViewById(R.id.name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactsChild f  = new  ContactsChild();
                    Bundle b = new Bundle();
                    // The child fragment receives the same flag, so it can tell whether to read
                    // "gid" or "account_uniqueid" from its arguments.
                    b.putBoolean("IS_GENERAL", isGeneral);
                    String t ;
                    if(isGeneral()){
                        b.putInt("gid",dept.getGid());
                        t = dept.getName();
                    }else{
                        // In non-general mode a company opens its root department, so the id
                        // passed is the root department's unique id, while the title is the
                        // corporation name.
                        b.putString("account_uniqueid",corporation.getRoot_department().getUnique_id());
                        t = corporation.getName();
                    }
                    f.setArguments(b);
                    // The second argument is the title shown for the new level: the dept name in
                    // general mode, the corporation name otherwise.
                    activity.replaceFragment(f, t);

                }
            });

        }
    }


    /**
     * Holder for a department row, with the same two-mode layout as the company holder; its click
     * opens the department itself, not a root department.
     */
    public class DeptHoler extends RecyclerView.ViewHolder {



        public DeptHoler(View itemView) {
            super(itemView);
            name = (TextView)itemView.findViewById(R.id.name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactsChild f  = new  ContactsChild();
                    Bundle b = new Bundle();
                    b.putBoolean("IS_GENERAL", isGeneral);
                    String t ;
                    if (isGeneral()){
                        b.putInt("gid", dept.getGid());
                        t = dept.getName();
                    }else{
                        // Non-general departments are identified by their own unique id, unlike
                        // company rows, which pass their root department's id.
                        b.putString("account_uniqueid",department.getUnique_id());
                        t = department.getName();
                    }
                    f.setArguments(b);
                    activity.replaceFragment(f, t);
                }
            });
        }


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

        private GetDepartmentResponseBean.Department department;
        private boolean isGeneral;

        public Dept getDept() {
            return dept;
        }

        public void setDept(Dept dept) {
            this.dept = dept;
        }

        private Dept dept;

    }


    /**
     * Holder for a person row; it keeps either a User in general mode or an Employee otherwise,
     * and the avatar is set from whichever one is bound.
     */
    public class UserHoler extends RecyclerView.ViewHolder {

        public TextView name;
        private SimpleDraweeView avatar;

        public GetDepartmentResponseBean.Employee getEmployee() {
            return employee;
        }

        public void setEmployee(GetDepartmentResponseBean.Employee employee) {
            this.employee = employee;
        }

        private GetDepartmentResponseBean.Employee employee;

        public boolean isGeneral() {
            return isGeneral;
        }

        public void setGeneral(boolean general) {
            isGeneral = general;
        }

        private boolean isGeneral;

        public User getUser() {
            return user;
        }

        public void setUser(User user) {
            this.user = user;
        }

        private User user;

        public UserHoler(View itemView) {
            super(itemView);
            name = (TextView)itemView.findViewById(R.id.name);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);



            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the user detail screen directly instead of pushing a fragment, since a
                    // person has no child levels.
                    Intent i = new Intent(context, ContactsUserActivity.class);
                    i.putExtra("IS_GENERAL", isGeneral);
                    if (isGeneral()) {
                        // General users are identified by uid and username; non-general ones by
                        // unique id, with the full name sent under the same CONSTACTS_UNAME key so
                        // the detail screen reads one name key in both modes.
                        i.putExtra("CONSTACTS_USID", user.getUid());
                        i.putExtra("CONSTACTS_UNAME", user.getUsername());
                    }else{
                        i.putExtra("account_uniqueid",employee.getUnique_id());
                        i.putExtra("CONSTACTS_UNAME", employee.getFull_name());
                    }
                    context.startActivity(i);
                }
            });

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Row type comes straight from the bean and must equal one of the three constants handled
        // in onCreateViewHolder.
        return data.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContactItemBean itemBean = data.get(position);
        // The bean's mode decides which getter is used; a bean whose flag does not match the
        // object it actually holds would give a null object here.
        if(itemBean.getType() == ContactItemBean.COMPANY_TYPE){
            CompanyHoler tag = (CompanyHoler)holder;
            if (!itemBean.isGeneral()) {
                tag.setCorporation(itemBean.getCorporation());
                tag.name.setText(itemBean.getCorporation().getName());
            }else{
                tag.setDept(itemBean.getDept());
                tag.name.setText(itemBean.getDept().getName());
            }
            // The flag is set after the data, but clicks happen only after binding finishes, so
            // the listener always sees both.
            tag.setGeneral(itemBean.isGeneral());
        }else if(ContactItemBean.DEPT_TYPE == itemBean.getType()){
            DeptHoler tag = (DeptHoler)holder;
            if(!itemBean.isGeneral()){
                tag.setDepartment(itemBean.getDepartment());
                tag.name.setText(itemBean.getDepartment().getName());
            }else {
                tag.setDept(itemBean.getDept());
                tag.name.setText(itemBean.getDept().getName());
            }
            tag.setGeneral(itemBean.isGeneral());
        }else if(ContactItemBean.USER_TYPE == itemBean.getType()){
            UserHoler tag = (UserHoler)holder;
            // For user rows the flag is set first; order does not matter here either, because
            // nothing reads it until a tap.
            tag.setGeneral(itemBean.isGeneral());
            if(!itemBean.isGeneral()){
                tag.setEmployee(itemBean.getEmployee());
                tag.name.setText(itemBean.getEmployee().getFull_name());
                // The avatar is loaded from the employee's avatar URI; setting it on each bind
                // replaces any image left by a recycled row.
                tag.avatar.setImageURI(itemBean.getEmployee().getAvatar());
            }else{
                tag.setUser(itemBean.getUser());
                tag.name.setText(itemBean.getUser().getUsername());
                tag.avatar.setImageURI(itemBean.getUser().getAvatar());
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they stay stable only while the list is unchanged.
        return position;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
