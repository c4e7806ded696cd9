/*
 * Lists the stored VPN profiles from the greenDAO session in a pull-to-refresh list whose rows
 * have a swipe menu with a single red delete item. Tapping a row opens the editor for that
 * profile, but profiles of type public or company are blocked from both editing and deletion. A
 * deletion posts an EventBus action so other screens can react, and deleting the last profile also
 * stops the UUManager service and closes this screen. The activity also listens on EventBus, and
 * an action of type 0 reloads the list from the database.
 */
package cn.jalterex.cloudconnect.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.adapter.ProfileListAdapter;
import cn.jalterex.cloudconnect.application.MainApplication;
import cn.jalterex.cloudconnect.bean.EventBusAction;
import cn.jalterex.cloudconnect.database.entity.DaoSession;
import cn.jalterex.cloudconnect.database.entity.VPNProfile;
import cn.jalterex.cloudconnect.widgets.recycleview.PullToRefreshRecycleView;
import cn.jalterex.cloudconnect.widgets.swapmenu.SwapRecyclerView;
import cn.jalterex.cloudconnect.widgets.swapmenu.SwipeMenuBuilder;
import cn.jalterex.cloudconnect.widgets.swapmenu.SwipeMenuView;
import cn.jalterex.cloudconnect.widgets.swapmenu.bean.DividerItemDecoration;
import cn.jalterex.cloudconnect.widgets.swapmenu.bean.SwipeMenu;
import cn.jalterex.cloudconnect.widgets.swapmenu.bean.SwipeMenuItem;
import cn.jalterex.uuspeed.manager.UUManager;
import cn.jalterex.uuspeed.manager.UUStopServiceLicense;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VpnProfileListActivity extends BaseActivity implements SwipeMenuBuilder {

    private SwapRecyclerView recyclerView;
    private ProfileListAdapter<VPNProfile> adapter;
    /**
     * Backing list for the click and swipe handlers, and its indices must stay aligned with the
     * adapter's rows.
     */
    private List<VPNProfile> datas;
    private DaoSession session;

    @Override
    public SwipeMenuView create() {
        SwipeMenu menu = new SwipeMenu(this);
        SwipeMenuItem deleteItem = new SwipeMenuItem(this);
        deleteItem.setTitle(getResources().getString(R.string.self_delete))
                .setTitleColor(Color.WHITE)
                .setBackground(new ColorDrawable(Color.RED))
                .setTitleSize(15);
        menu.addMenuItem(deleteItem);
        SwipeMenuView menuView = new SwipeMenuView(menu); // create menu view.

        menuView.setOnMenuItemClickListener(mOnSwipeItemClickListener);

        return menuView;
    }

    private int dp2px(int dp) {
        // Converts density-independent pixels using the display density, so 10 dp at density 2.0
        // gives 20 px, with the fraction truncated by the cast.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    public void bindView() {
        // Registered here and unregistered in onDestroy, so events reach this activity for its
        // whole lifetime.
        EventBus.getDefault().register(this);
        recyclerView = (SwapRecyclerView) findViewById(R.id.container);
    }

    @Override
    public void initViewValue() {
        datas = new ArrayList<>();
        session = ((MainApplication)getApplication()).getDaoSession();
        List<VPNProfile> result = session.getVPNProfileDao().loadAll();
        // The null guard leaves the list empty instead of failing when loadAll gives nothing.
        if(result != null) {
            datas.addAll(result);
        }
        adapter = new ProfileListAdapter<>(datas, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(VpnProfileListActivity.this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(VpnProfileListActivity.this, 1));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // The empty view is shown in place of the list when there are no profiles.
        recyclerView.setEmptyView(findViewById(R.id.empty));
        recyclerView.setLoadingListener(new PullToRefreshRecycleView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Clears and reloads from the database so additions or edits made in other screens
                // appear, then refreshComplete ends the pull indicator.
                datas.clear();
                List<VPNProfile> result = session.getVPNProfileDao().loadAll();
                if(result != null) {
                    datas.addAll(result);
                }
                recyclerView.refreshComplete();
            }
        });
        adapter.setOnItemClickListener(new ProfileListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Object data, int position) {
                VPNProfile vpnProfile = datas.get(position);
                // Comparing against the literals first means a profile with a null type counts as
                // user-owned and editable.
                if("public".equals(vpnProfile.getType()) || "company".equals(vpnProfile.getType())) {
                    Toast.makeText(getBaseContext(), R.string.self_no_permession, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getBaseContext(), EditVpnProfileActivity.class);
                    // Passes the database id rather than the list position, so the editor loads
                    // the row on its own.
                    intent.putExtra("profile_key", datas.get(position).getId());
                    startActivity(intent);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object data, int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });
    }


    @Override
    public void setLayout() {
        setContentView(R.layout.activity_vpn_profile_list);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusAction action){
        // Only type 0 triggers a refresh; other action types are ignored.
        switch (action.getType()){
            case 0 :
                recyclerView.refresh();
                break;
        }
    }

    @Override
    public void setActionBar() {
        actionBar.setCustomView(R.layout.navtop_with_menu);
        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        ImageView menu = (ImageView) actionBar.getCustomView().findViewById(R.id.menu);
        menu.setImageResource(R.drawable.icon_add);
        title.setText(R.string.action_profile_list);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(true);

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add screen is started without a result, so the new profile shows up only
                // after a refresh.
                Intent intent = new Intent(getBaseContext(), AddVpnProfileActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering is required to drop EventBus's reference to this finished activity.
        EventBus.getDefault().unregister(this);
    }

    private SwipeMenuView.OnMenuItemClickListener mOnSwipeItemClickListener = new SwipeMenuView.OnMenuItemClickListener() {
        @Override
        public void onMenuItemClick(final int pos, SwipeMenu menu, int index) {
            // Swipe positions run one ahead of datas indices, so pos 1 addresses datas.get(0).
            int adjposition = pos - 1;
            final VPNProfile p = datas.get(adjposition);
            if("company".equals(p.getType()) || "public".equals(p.getType())) {
                // Protected profiles only show a warning and nothing is deleted.
                new AlertDialog.Builder(VpnProfileListActivity.this).setTitle(R.string.self_worning)
                        .setMessage(R.string.self_delete_worning)
                        .setCancelable(true).setIcon(R.drawable.icon_info)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Closes the swipe menu however the dialog is dismissed, whether
                                // by OK, back or a tap outside.
                                recyclerView.smoothCloseMenu(pos);
                            }
                        })
                        .setPositiveButton(R.string.self_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            } else {
                recyclerView.smoothCloseMenu(pos);
                // The row is removed by the same index from both the list and the adapter before
                // the database delete, so the three stay in step.
                datas.remove(adjposition);
                adapter.remove(adjposition);
                session.getVPNProfileDao().delete(p);
                // Checks the database rather than datas to decide whether any profile remains.
                if(session.getVPNProfileDao().loadAll().isEmpty()) {

                    EventBus.getDefault().post(new EventBusAction(EventBusAction.NONE_PROFILE, p.getId()));

                    // Both callbacks ignore the outcome, and finish() runs right away without
                    // waiting for the stop to complete.
                    UUManager.getInstance().stop(new UUStopServiceLicense() {
                        @Override
                        public void success(Object o) {


                        }

                        @Override
                        public void error(Object o) {

                        }
                    });
                    finish();
                } else {
                    // Tells other screens which profile id was removed while others still exist.
                    EventBus.getDefault().post(new EventBusAction(EventBusAction.DELETE_PROFILE, p.getId()));
                }

            }
        }
    };

}
