/*
 * Shows the top level of the contacts tree as a pull-to-refresh list of companies. It reads no
 * fragment arguments. On each refresh the stored VPN profile type picks the source. A "public"
 * profile loads the corporations from UserManager.getContacts. Any other type loads the child
 * departments of the profile server's first result through ContactsManager.getCompany. Each
 * source's entries become COMPANY_TYPE rows in a list shared with the adapter, and every callback
 * ends the refresh. An error leaves the earlier rows in place.
 */
package cn.jalterex.cloudconnect.fragment;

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
import cn.jalterex.cloudconnect.activity.ContactsActivity;
import cn.jalterex.cloudconnect.adapter.ContactsItemAdapter;
import cn.jalterex.cloudconnect.application.MainApplication;
import cn.jalterex.cloudconnect.bean.ContactItemBean;
import cn.jalterex.cloudconnect.contacts.ContactsManager;
import cn.jalterex.cloudconnect.contacts.ContactsResponse;
import cn.jalterex.cloudconnect.contacts.bean.Dept;
import cn.jalterex.cloudconnect.contacts.bean.ResponseResult;
import cn.jalterex.cloudconnect.database.entity.VPNProfile;
import cn.jalterex.cloudconnect.inteface.HttpInteface;
import cn.jalterex.cloudconnect.manager.ProfileManager;
import cn.jalterex.cloudconnect.widgets.recycleview.PullToRefreshRecycleView;
import cn.jalterex.cloudconnect.widgets.swapmenu.bean.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ContactsMain extends Fragment {
    private PullToRefreshRecycleView recyclerView;
    private ContactsItemAdapter mAdapter;
    private List data;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contacts_main,container,false);
        initView(view);
        return view;
    }
    private void initView(View view) {
        // A new list is made each time the view is created, so rows loaded for an earlier view are
        // not reused.
        data = new ArrayList();
        recyclerView=(PullToRefreshRecycleView) view.findViewById(R.id.listview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getBaseContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity().getBaseContext(), 1));
        recyclerView.setEmptyView(view.findViewById(R.id.empty));
        // This cast requires the fragment to sit inside a ContactsActivity.
        mAdapter = new ContactsItemAdapter(data,getContext(),(ContactsActivity) getActivity());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        initEvent();
        // The listener from initEvent is already set when this first refresh is requested.
        recyclerView.refresh();
    }
    private void initEvent(){
        recyclerView.setLoadingListener(new PullToRefreshRecycleView.LoadingListener() {
            @Override
            public void onRefresh() {
                MainApplication application = (MainApplication) getActivity().getApplication();
                VPNProfile profile = ProfileManager.getInstance().getUserVpnProfile(application.getDaoSession());
                // Only the exact type "public" takes the UserManager path. Any other value,
                // including null, uses the profile's server.
                if("public".equals(profile.getType())){
                    getDataFromNoGeneral();
                }else{
                    getDataFromGeneral(profile);
                }
            }
        });
    }
    private void getDataFromGeneral(VPNProfile profile){
        ContactsManager.getInstance().getCompany(getContext(), profile.getServer(), new HttpInteface<ContactsResponse>() {
            @Override
            public void success(ContactsResponse success) {
                data.clear();
                // Only the first result is read, and each of its child departments becomes one
                // company row.
                for(Dept item : ((ResponseResult) success.getDatas().getResults().get(0)).getChilddepts()){
                    data.add(new ContactItemBean(item, ContactItemBean.COMPANY_TYPE));
                }
                mAdapter.notifyDataSetChanged();
                recyclerView.refreshComplete();
            }

            @Override
            public void error(ContactsResponse error) {
                // A failed request keeps the rows from the last successful load.
                recyclerView.refreshComplete();
            }
        });
    }
    private void getDataFromNoGeneral(){
        UserManager.getInstance().getContacts(getContext(), new UserServiceListener<GetContactsResponseBean>() {
            @Override
            public void success(GetContactsResponseBean object) {
                data.clear();
                // Each corporation becomes one COMPANY_TYPE row. The list is cleared first, so a
                // repeated refresh does not duplicate entries.
                for(GetContactsResponseBean.Corporation item : object.getContacts().getCorporations()){
                    data.add(new ContactItemBean(item, ContactItemBean.COMPANY_TYPE));
                }
                mAdapter.notifyDataSetChanged();
                recyclerView.refreshComplete();
            }

            @Override
            public void error(GetContactsResponseBean object) {
                recyclerView.refreshComplete();
            }
        });
    }
}
