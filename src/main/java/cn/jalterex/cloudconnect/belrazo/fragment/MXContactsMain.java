/*
 * Shows the top level of the contact tree, the companies only, in a pull-to-refresh list.
 * onCreateView calls initView, which binds the adapter to the shared data list, installs the
 * refresh listener and starts a refresh. On each refresh, the type of the user's VPN profile
 * decides the source. The "public" type reads corporations from the account service, and any other
 * type reads child departments from the profile's server. Both paths refill the list in place on
 * success and stop the spinner on success or error.
 */
package cn.jalterex.cloudconnect.belrazo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.account.UserManager;
import cn.jalterex.cloudconnect.account.UserServiceListener;
import cn.jalterex.cloudconnect.account.bean.GetContactsResponseBean;
import cn.jalterex.cloudconnect.application.MainApplication;
import cn.jalterex.cloudconnect.bean.ContactItemBean;
import cn.jalterex.cloudconnect.contacts.ContactsManager;
import cn.jalterex.cloudconnect.contacts.ContactsResponse;
import cn.jalterex.cloudconnect.contacts.bean.Dept;
import cn.jalterex.cloudconnect.contacts.bean.ResponseResult;
import cn.jalterex.cloudconnect.database.entity.VPNProfile;
import cn.jalterex.cloudconnect.inteface.HttpInteface;
import cn.jalterex.cloudconnect.manager.ProfileManager;
import cn.jalterex.cloudconnect.belrazo.activity.MXContactsActivity;
import cn.jalterex.cloudconnect.belrazo.adapter.MXContactsItemAdapter;
import cn.jalterex.cloudconnect.widgets.recycleview.PullToRefreshRecycleView;
import cn.jalterex.cloudconnect.widgets.swapmenu.bean.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

//联系人主界面
public class MXContactsMain extends Fragment {
    private PullToRefreshRecycleView recyclerView;
    private MXContactsItemAdapter mAdapter;
    /**
     * Shared by reference with the adapter, so it is only cleared and refilled, never reassigned.
     */
    private List data;
    public MXContactsMain() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contacts_main,container,false);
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
        // The host activity must be an MXContactsActivity, or this cast fails.
        mAdapter = new MXContactsItemAdapter(data,getContext(),(MXContactsActivity) getActivity());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        // The listener must be set before refresh is requested, so the initial load goes through
        // onRefresh.
        initEvent();
        recyclerView.refresh();
    }
    private void initEvent(){
        recyclerView.setLoadingListener(new PullToRefreshRecycleView.LoadingListener() {
            @Override
            public void onRefresh() {
                MainApplication application = (MainApplication) getActivity().getApplication();
                VPNProfile vpnProfile = ProfileManager.getInstance().getUserVpnProfile(application.getDaoSession());
                // The string comparison is written so that a null profile type falls to the
                // general branch instead of throwing.
                if ("public".equals(vpnProfile.getType())){
                    getDataFromNoGeneral();
                }else {
                    getDataFromGeneral(vpnProfile);
                }

            }
        });
    }
    //通用版
    private void getDataFromGeneral(VPNProfile vpnProfile){
        // getCompany needs only the server address. Only the first result's child departments are
        // listed, and each one is tagged COMPANY_TYPE; users in the result are not shown at this
        // level.
        ContactsManager.getInstance().getCompany(getContext(), vpnProfile.getServer(), new HttpInteface<ContactsResponse>() {
            @Override
            public void success(ContactsResponse success) {
                // Cleared before adding, so a second refresh replaces the rows instead of
                // appending to them.
                data.clear();
                for (Dept item : ((ResponseResult) success.getDatas().getResults().get(0)).getChilddepts()){
                    data.add(new ContactItemBean(item,ContactItemBean.COMPANY_TYPE));
                }
                mAdapter.notifyDataSetChanged();
                recyclerView.refreshComplete();

            }

            @Override
            public void error(ContactsResponse error) {
                // The old rows are kept on failure, and only the refresh indicator is ended.
                recyclerView.refreshComplete();

            }
        });
    }
    //非通用版
    private void  getDataFromNoGeneral(){
        UserManager.getInstance().getContacts(getContext(), new UserServiceListener<GetContactsResponseBean>() {
            @Override
            public void success(GetContactsResponseBean object) {
                data.clear();
                // Every corporation becomes a COMPANY_TYPE row, the same type the general path
                // uses, so the adapter treats both sources alike at this level.
                for (GetContactsResponseBean.Corporation item :object.getContacts().getCorporations() ){
                    data.add(new ContactItemBean(item,ContactItemBean.COMPANY_TYPE));
                }
                mAdapter.notifyDataSetChanged();
                recyclerView.refreshComplete();

            }

            @Override
            public void error(GetContactsResponseBean object) {
                // As on the general path, an error leaves the current rows in place.
                recyclerView.refreshComplete();
            }
        });
    }
}
