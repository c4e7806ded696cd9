/*
 * Shows a full-screen popup listing store apps, marks the ones the user already owns, and sends
 * the owned ids back to the server when it closes. The constructor builds and shows the window,
 * wires the views and listeners, then starts a refresh. The refresh callback fills the shared data
 * list and the ownmap id-to-flag map that the adapter also holds. Text typed into the search box
 * filters the adapter. On dismissal, the ids mapped to true are joined into a comma-separated
 * string and posted with updateAppPosition, and the listener's finish runs on success.
 */
package cn.jalterex.cloudconnect.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.account.UserManager;
import cn.jalterex.cloudconnect.account.UserServiceListener;
import cn.jalterex.cloudconnect.account.bean.App;
import cn.jalterex.cloudconnect.account.bean.AppItem;
import cn.jalterex.cloudconnect.account.bean.AppResponse;
import cn.jalterex.cloudconnect.adapter.AppStoreRecycleViewAdapter;
import cn.jalterex.cloudconnect.inteface.AppHiddenInterface;
import cn.jalterex.cloudconnect.widgets.recycleview.PullToRefreshRecycleView;
import cn.jalterex.cloudconnect.widgets.swapmenu.bean.DividerItemDecoration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AppStorePopWindow {
    private View view;
    private PullToRefreshRecycleView recyclerView;
    private SearchView searchView;
    private Context context;
    private ImageView back;
    private View parent;
    private String vpnid;
    private List<App> data = new ArrayList<>();
    private AppStoreRecycleViewAdapter adapter;
    private PopupWindow popupWindow;
    private List<AppItem> ownapp;
    /**
     * Maps an app id to a Boolean ownership flag; it is the same object the adapter receives.
     * Insertion order is kept, so the ids sent on dismiss follow the order in which each id was
     * first added.
     */
    private LinkedHashMap ownmap = new LinkedHashMap();
    private AppHiddenInterface listener;

    public AppStorePopWindow(final Context context, final View parent, String vpnid, List<AppItem> app, AppHiddenInterface listener) {
        this.context = context;
        this.parent = parent;
        this.vpnid = vpnid;
        this.ownapp = app;
        // The list must hold at least one item, because with an empty list remove(size()-1) is
        // remove(-1) and throws. The last item is removed from the caller's own list object, since
        // ownapp is the same reference.
        this.ownapp.remove(app.size() - 1);
        this.listener = listener;
        // The order matters: init inflates view, which initView searches; initView creates
        // recyclerView and adapter, which initEvent wires up; refresh runs last so the loading
        // listener is already in place.
        init();
        initView();
        initEvent();
        recyclerView.refresh();
    }

    private void init() {
        view = LayoutInflater.from(context).inflate(R.layout.app_store, null);
        // The third argument makes the popup focusable, so the search box can take keyboard input.
        popupWindow = new PopupWindow(view, RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT, true);
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(cd);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A touch outside the window closes it, which also fires the dismiss listener that
                // posts the owned ids; returning true consumes that touch.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        // The window is shown here, before any data arrives, so it first appears with the empty
        // view until the refresh completes.
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        //刷新状态
        popupWindow.update();
    }

    private void initView() {
        back = (ImageView) view.findViewById(R.id.back);
        searchView = (SearchView) view.findViewById(R.id.search);
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);
        searchView.clearFocus();
        // The adapter gets the same data list and ownmap objects, so clearing and refilling data
        // followed by notifyDataSetChanged is enough to update the rows.
        adapter = new AppStoreRecycleViewAdapter(data, context, ownmap);
        recyclerView = (PullToRefreshRecycleView) view.findViewById(R.id.container);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, 1));
        recyclerView.setEmptyView(view.findViewById(R.id.empty));
    }

    private void initEvent() {
        recyclerView.setLoadingListener(new PullToRefreshRecycleView.LoadingListener() {
            @Override
            public void onRefresh() {
                UserManager.getInstance().getStoreApps(context, new UserServiceListener() {
                    @Override
                    public void success(Object object) {
                        AppResponse response = (AppResponse) object;
                        // Clearing first keeps repeated refreshes from duplicating rows. ownmap is
                        // not cleared: each refresh puts true again for every owned id and
                        // overwrites any earlier value for those keys.
                        data.clear();
                        for (AppItem item : ownapp) {
                            ownmap.put(item.getApp().getId(), true);
                        }
                        // Example: owned ids {3, 7} and store apps 3 and 5 give app 3 isOwn true
                        // and app 5 isOwn false, and data holds both in response order.
                        for (App app : response.getApps()) {
                            if (ownmap.containsKey(app.getId())) {
                                app.setIsOwn(true);
                            } else {
                                app.setIsOwn(false);
                            }
                            data.add(app);
                        }
                        adapter.notifyDataSetChanged();
                        recyclerView.refreshComplete();
                    }

                    @Override
                    public void error(Object object) {
                        // On error only the refresh indicator is stopped, and data keeps whatever
                        // it held before.
                        recyclerView.refreshComplete();
                    }
                }, vpnid);
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                searchView.clearFocus();
                return true;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                Log.e("tat", "submit");
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.e("test", newText);
                // Matching is done by the adapter's Filter; this step only forwards each change of
                // text, including an empty string.
                adapter.getFilter().filter(newText);
                return true;
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        //监听隐藏事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                String postion = "";
                List<String> ids = new ArrayList<>();
                // Example: ownmap {3:true, 5:false, 7:true} builds "3,7,", and the trailing comma
                // is then stripped to "3,7". If no flag is true, postion stays empty and nothing
                // is stripped.
                for (Object key : ownmap.keySet()) {
                    if ((Boolean) ownmap.get(key)) {
                        postion += key + ",";
                    }
                }
                if (postion.endsWith(",")) {
                    postion = postion.substring(0, postion.length() - 1);
                }
                Log.e("position", postion);
                // The ids are posted only when the list was loaded with at least one app.
                // listener.finish runs only on a successful post, and an error is ignored.
                if (data.size() != 0) {
                    UserManager.getInstance().updateAppPosition(context, new UserServiceListener() {
                        @Override
                        public void success(Object object) {
                            listener.finish();
                        }

                        @Override
                        public void error(Object object) {

                        }
                    }, vpnid, postion);
                }
            }
        });
    }

    public PopupWindow getPopupWindow() {
        return this.popupWindow;
    }
}
