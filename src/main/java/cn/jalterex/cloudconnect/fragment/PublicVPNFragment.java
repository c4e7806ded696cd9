/*
 * Shows the apps that UserManager returns for a profile id in a four-column grid. The grid reloads
 * on pull-to-refresh and when the adapter reports a hidden app. The license listener refills data,
 * appends one empty App, redraws and asks MainActivity to auto-connect when the status is CLOSED.
 * A page visible when its view is made closes the current connection and refreshes, after 1000 ms
 * if the status is not yet CLOSED.
 */
package cn.jalterex.cloudconnect.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.account.UserManager;
import cn.jalterex.cloudconnect.account.UserServiceListener;
import cn.jalterex.cloudconnect.account.bean.App;
import cn.jalterex.cloudconnect.account.bean.AppResponse;
import cn.jalterex.cloudconnect.activity.MainActivity;
import cn.jalterex.cloudconnect.adapter.PublicAppItemAdapter;
import cn.jalterex.cloudconnect.application.MainApplication;
import cn.jalterex.cloudconnect.database.entity.DaoSession;
import cn.jalterex.cloudconnect.database.entity.VPNProfile;
import cn.jalterex.cloudconnect.inteface.AppHiddenInterface;
import cn.jalterex.cloudconnect.widgets.recycleview.PullToRefreshRecycleView;
import cn.jalterex.uuspeed.manager.UUManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructors that take a VPNProfile set profile and data, and keep the profile's id in the
 * arguments; a fragment the system builds again with the no-argument constructor loads its
 * profile by that id in onCreate.
 */
@SuppressLint("ValidFragment")
public class PublicVPNFragment extends Fragment {

    private static final String TAG = "PublicVPN";
    /**
     * Apps for the adapter, with one blank App appended after each successful load.
     */
    private List<App> data;
    private VPNProfile profile;
    private PullToRefreshRecycleView recyclerView;
    private PublicAppItemAdapter adapter;

    /**
     * Set by setUserVisibleHint; onCreateView refreshes at once only when it is true.
     */
    protected boolean isVisible;

    private UserServiceListener<AppResponse> license = new UserServiceListener<AppResponse>() {
        @Override
        public void success(AppResponse response) {
            // Cleared first so refreshes do not pile up entries; with the blank App the list holds
            // one more item than the apps returned, so three apps give four items.
            data.clear();
            data.addAll(response.getApps());
            //末尾追加一个空项
            data.add(new App());
            recyclerView.refreshComplete();
            adapter.notifyDataSetChanged();
            Log.e("apps", response.getApps().toString());

            // 自动连接
            if (UUManager.getInstance().getStatus().getStatus().equals("CLOSED")) {
                // getActivity returns null once the fragment is detached, and the listener can
                // answer after that.
                MainActivity activity = (MainActivity) getActivity();
                if (activity!=null)activity.autoConnect();
            }

        }

        @Override
        public void error(AppResponse response) {
            // On failure the previous items stay and only the spinner stops.
            recyclerView.refreshComplete();
            Log.e("failed", "failed");
            adapter.notifyDataSetChanged();
        }
    };

    public PublicVPNFragment(VPNProfile profile) {
        super();
        this.profile =profile;
        data = new ArrayList<>();
        Bundle arguments = new Bundle();
        arguments.putString("profile_id", profile.getId());
        setArguments(arguments);
    }

    public PublicVPNFragment(DaoSession session, VPNProfile profile) {
        super();
        this.profile = profile;
        data = new ArrayList<>();
        Bundle arguments = new Bundle();
        arguments.putString("profile_id", profile.getId());
        setArguments(arguments);
    }

    public PublicVPNFragment() {
        super();
    }

    public static PublicVPNFragment newInstance(DaoSession daoSession, VPNProfile profile) {
        PublicVPNFragment fragment = new PublicVPNFragment(daoSession, profile);
        return fragment;
    }
    public static PublicVPNFragment newInstance(VPNProfile profile) {
        PublicVPNFragment fragment = new PublicVPNFragment( profile);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isVisible = true;
            // Logs the auto-password flag, or a marker when the stored password is null.
            Log.e(TAG, profile.getPassword() != null ? profile.getIsautopassword() + "" : "password null");
        } else isVisible = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (profile == null) {
            profile = ((MainApplication) getActivity().getApplication()).getDaoSession().getVPNProfileDao().load(getArguments().getString("profile_id"));
            data = new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_private_vpn, container, false);

        adapter = new PublicAppItemAdapter(data, getContext(), profile.getId());
        // When the adapter reports that an app was hidden, the grid reloads through the same
        // pull-to-refresh path.
        adapter.addAppHiddenInterface(new AppHiddenInterface() {
            @Override
            public void finish() {
                recyclerView.refresh();
            }
        });
        recyclerView = (PullToRefreshRecycleView) view.findViewById(R.id.container);
        recyclerView.setEmptyView(view.findViewById(R.id.empty));
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(new PullToRefreshRecycleView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Each refresh requests the apps by profile id, and the answer arrives in license.
                UserManager.getInstance().getUserApps(getContext(), license, profile.getId() );
            }
        });
        // Same start-up as the personal page: close the connection, then refresh at once if CLOSED
        // or after 1000 ms otherwise.
        if (isVisible) {
            MainActivity activity = (MainActivity) getActivity();
            activity.closeConnect();
            if (!"CLOSED".equals(UUManager.getInstance().getStatus().getStatus())) {
                activity.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.refresh();
                    }
                }, 1000);
            } else {
                recyclerView.refresh();
            }
        }
        return view;
    }
    public void refresh(){
        // Does nothing before onCreateView has created recyclerView.
        if (recyclerView!=null)recyclerView.refresh();
    }
}
