/*
 * Shows one level of the contacts tree in a pull-to-refresh list of departments and people. The
 * fragment arguments supply either a gid (IS_GENERAL true) or an account_uniqueid (false). Each
 * refresh still picks its source from the type of the stored VPN profile. A "public" profile loads
 * departments and employees through UserManager with the uniqueid. Any other profile type loads
 * child departments and users through ContactsManager, using the profile's server and the gid.
 * Both success callbacks refill the shared data list in place, notify the adapter and end the
 * refresh. Error callbacks only end the refresh and keep the rows already shown.
 */
package cn.jalterex.cloudconnect.fragment;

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
import cn.jalterex.cloudconnect.activity.ContactsActivity;
import cn.jalterex.cloudconnect.adapter.ContactsItemAdapter;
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
import cn.jalterex.cloudconnect.widgets.recycleview.PullToRefreshRecycleView;
import cn.jalterex.cloudconnect.widgets.recycleview.itemanimator.SlideScaleInOutRightItemAnimator;
import cn.jalterex.cloudconnect.widgets.swapmenu.bean.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ContactsChild extends Fragment {
    private boolean isGeneral;
    private PullToRefreshRecycleView recyclerView;
    private ContactsItemAdapter mAdapter;
    /**
     * Raw list of ContactItemBean rows handed to the adapter. The callbacks clear and refill it in
     * place and then call notifyDataSetChanged.
     */
    private List data;
    private int gid;
    private String uniqueid;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contacts_child,container,false);
        // Without arguments the fragment stays in general mode with gid left at 0.
        isGeneral = true;
        if(getArguments()!=null){
            isGeneral = getArguments().getBoolean("IS_GENERAL");
            if(isGeneral){
                gid = getArguments().getInt("gid");
            }else{
                uniqueid = getArguments().getString("account_uniqueid");
            }
        }
        initView(view);
        return view;
    }
    private void initView(View view) {
        data = new ArrayList();
        recyclerView=(PullToRefreshRecycleView) view.findViewById(R.id.listview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getBaseContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity().getBaseContext(), 1));
        recyclerView.setEmptyView(view.findViewById(R.id.empty));
        // The host activity has to be a ContactsActivity, or this cast throws ClassCastException.
        mAdapter = new ContactsItemAdapter(data,getContext(),(ContactsActivity) getActivity());
        recyclerView.setItemAnimator(new  SlideScaleInOutRightItemAnimator(recyclerView));
        recyclerView.setAdapter(mAdapter);
        initEvent();
        // initEvent runs first so the loading listener is registered before this first refresh is
        // requested.
        recyclerView.refresh();
    }

    private void getDataFromGeneral(VPNProfile profile){

        ContactsManager.getInstance().getDept(getContext(), profile.getServer(), gid, new HttpInteface<ContactsResponse>() {
            @Override
            public void success(ContactsResponse success) {
                data.clear();
                // Only the first entry of the results is read. Its child departments are added as
                // COMPANY_TYPE rows ahead of the users, so 2 departments and 3 users give 5 rows
                // with the departments on top.
                for(Dept item : ((ResponseResult) success.getDatas().getResults().get(0)).getChilddepts()){
                    data.add(new ContactItemBean(item, ContactItemBean.COMPANY_TYPE));
                }
                for(User item : ((ResponseResult) success.getDatas().getResults().get(0)).getUsers()){
                    data.add(new ContactItemBean(item, ContactItemBean.USER_TYPE));
                }
                mAdapter.notifyDataSetChanged();
                recyclerView.refreshComplete();
            }

            @Override
            public void error(ContactsResponse error) {
                // On failure the list keeps its previous rows and only the refresh indicator is
                // stopped.
                recyclerView.refreshComplete();
            }
        });
    }
    private void getDataFromNoGeneral(){
        UserManager.getInstance().getDepartment(getContext(), new UserServiceListener<GetDepartmentResponseBean>() {
            @Override
            public void success(GetDepartmentResponseBean object) {
                data.clear();
                for(GetDepartmentResponseBean.Department item : object.getContacts().getDepartments()){
                    // In this path departments are added as DEPT_TYPE, while the general path adds
                    // them as COMPANY_TYPE.
                    data.add(new ContactItemBean(item, ContactItemBean.DEPT_TYPE));
                }
                for(GetDepartmentResponseBean.Employee item : object.getContacts().getEmployees()){
                    data.add(new ContactItemBean(item, ContactItemBean.USER_TYPE));
                }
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
                VPNProfile profile = ProfileManager.getInstance().getUserVpnProfile(application.getDaoSession());
                // Comparing from the literal keeps a null profile type out of the "public" branch
                // without throwing, so that case goes to the general path.
                if("public".equals(profile.getType())){
                    getDataFromNoGeneral();
                }else{
                    getDataFromGeneral(profile);
                }
            }
        });
    }


}
