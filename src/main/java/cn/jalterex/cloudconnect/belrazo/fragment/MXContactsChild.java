/*
 * Shows one level of the contact tree, the sub-departments and people under a department, in a
 * pull-to-refresh list. onCreateView reads the arguments and then calls initView, which binds the
 * adapter to the shared data list, installs the refresh listener and starts a refresh. On each
 * refresh, the type of the user's VPN profile picks one of two loaders. Each loader fills the list
 * in place on success. Both loaders end the refresh spinner whether the request succeeds or fails.
 */
package cn.jalterex.cloudconnect.belrazo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.account.UserManager;
import cn.jalterex.cloudconnect.account.UserServiceListener;
import cn.jalterex.cloudconnect.account.bean.GetDepartmentResponseBean;
import cn.jalterex.cloudconnect.application.MainApplication;
import cn.jalterex.cloudconnect.bean.ContactItemBean;
import cn.jalterex.cloudconnect.contacts.ContactsManager;
import cn.jalterex.cloudconnect.contacts.ContactsResponse;
import cn.jalterex.cloudconnect.contacts.bean.Dept;
import cn.jalterex.cloudconnect.contacts.bean.ResponseResult;
import cn.jalterex.cloudconnect.contacts.bean.User;
import cn.jalterex.cloudconnect.database.entity.VPNProfile;
import cn.jalterex.cloudconnect.inteface.HttpInteface;
import cn.jalterex.cloudconnect.manager.ProfileManager;
import cn.jalterex.cloudconnect.belrazo.activity.MXContactsActivity;
import cn.jalterex.cloudconnect.belrazo.adapter.MXContactsItemAdapter;
import cn.jalterex.cloudconnect.widgets.recycleview.PullToRefreshRecycleView;
import cn.jalterex.cloudconnect.widgets.recycleview.itemanimator.SlideScaleInOutRightItemAnimator;
import cn.jalterex.cloudconnect.widgets.swapmenu.bean.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

//联系人子页面（各部门的子人员）
public class MXContactsChild extends Fragment{
    private PullToRefreshRecycleView recyclerView;
    private MXContactsItemAdapter mAdapter;
    /**
     * The adapter holds this same list object, and the loaders clear and refill it in place.
     * Assigning a new list here would cut the adapter off from later updates.
     */
    private List data;
    private int gid;
    /**
     * Stays true when the fragment has no arguments, so gid stays 0 and uniqueid stays null.
     */
    private boolean isGeneral;
    private String uniqueid;
    public MXContactsChild() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contacts_child,container,false);
        isGeneral = true;
        if (getArguments()!=null) {
            // If arguments exist but IS_GENERAL is missing, getBoolean returns false, so
            // account_uniqueid is read and gid stays 0.
            isGeneral = getArguments().getBoolean("IS_GENERAL");
            if (isGeneral) {
                gid = getArguments().getInt("gid");
            }else {
                uniqueid = getArguments().getString("account_uniqueid");
            }
        }
        initView(view);
        return  view;
    }

    private void initView(View view){
        data = new ArrayList();
        recyclerView = (PullToRefreshRecycleView)view.findViewById(R.id.listview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getBaseContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity().getBaseContext(),1));
        recyclerView.setEmptyView(view.findViewById(R.id.empty));
        // The cast requires the host activity to be an MXContactsActivity; any other host fails
        // here.
        mAdapter = new MXContactsItemAdapter(data,getContext(),(MXContactsActivity) getActivity());
        recyclerView.setItemAnimator(new SlideScaleInOutRightItemAnimator(recyclerView));
        recyclerView.setAdapter(mAdapter);
        // The listener is installed before refresh is requested, so the first load goes through
        // the same onRefresh path as a pull by the user.
        initEvent();
        recyclerView.refresh();
    }
    //通用版
    private void getDataFromGeneral(VPNProfile vpnProfile){
        // Only the first result of the response is read. Its child departments are added before
        // its users, so departments always sit above people; for example, 2 departments and 3
        // users give 5 rows, with the departments in rows 0 and 1.
        ContactsManager.getInstance().getDept(getContext(), vpnProfile.getServer(), gid, new HttpInteface<ContactsResponse>() {
            @Override
            public void success(ContactsResponse success) {
                // Clearing first keeps repeated refreshes from stacking duplicate rows.
                data.clear();
                for (Dept item : ((ResponseResult) success.getDatas().getResults().get(0)).getChilddepts()){
                    data.add(new ContactItemBean(item,ContactItemBean.COMPANY_TYPE));
                }
                for (User item : ((ResponseResult) success.getDatas().getResults().get(0)).getUsers() ){
                    data.add(new ContactItemBean(item,ContactItemBean.USER_TYPE));
                }
                mAdapter.notifyDataSetChanged();
                recyclerView.refreshComplete();
            }

            @Override
            public void error(ContactsResponse error) {
                // On error the previously loaded rows stay visible, and only the spinner is
                // stopped.
                recyclerView.refreshComplete();
            }

        });
    }
    //非通用版
    private void getDataFromNoGeneral(){
        // uniqueid is null when the arguments chose the gid path or were absent.
        UserManager.getInstance().getDepartment(getContext(), new UserServiceListener<GetDepartmentResponseBean>() {
            @Override
            public void success(GetDepartmentResponseBean object) {
                data.clear();
                for (GetDepartmentResponseBean.Department item : object.getContacts().getDepartments()){
                    // Departments from this source are tagged DEPT_TYPE, while the general loader
                    // tags child departments as COMPANY_TYPE, so the adapter receives different
                    // types for the same level.
                    data.add(new ContactItemBean(item,ContactItemBean.DEPT_TYPE));
                }
                for (GetDepartmentResponseBean.Employee item :object.getContacts().getEmployees() ){
                    data.add(new ContactItemBean(item,ContactItemBean.USER_TYPE));
                }
                // The adapter is notified only after both loops finish, so it redraws once for the
                // whole new list.
                mAdapter.notifyDataSetChanged();
                recyclerView.refreshComplete();

            }

            @Override
            public void error(GetDepartmentResponseBean object) {
                recyclerView.refreshComplete();
            }
        },uniqueid);
    }
    private void initEvent(){
        recyclerView.setLoadingListener(new PullToRefreshRecycleView.LoadingListener() {
            @Override
            public void onRefresh() {
                MainApplication application = (MainApplication) getActivity().getApplication();
                VPNProfile vpnProfile = ProfileManager.getInstance().getUserVpnProfile(application.getDaoSession());
                // Only the exact type "public" uses the account-service loader; any other type,
                // including a null type, loads by department id from the profile's server.
                if ("public".equals(vpnProfile.getType())){
                    getDataFromNoGeneral();
                }else {
                    getDataFromGeneral(vpnProfile);
                }



            }
        });
    }

}
