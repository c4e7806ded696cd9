/*
 * Shows apps as a grid of icon-and-name cells, with the final position drawn as an add button
 * instead of an app. Binding reads two preference flags to pick how each icon is fetched. Either a
 * NormalIconBitmapTask runs on the thread pool, or UUManager loads bytes that LoadAppIconTask then
 * handles; both paths deliver a Bitmap through UULicense callbacks into the cell's ImageView.
 * Tapping a cell launches the app only while UUManager reports RUNNING. Tapping the add cell opens
 * AppStorePopWindow with each App wrapped as an AppItem, and the popup's finish is forwarded to
 * the registered AppHiddenInterface.
 */
package cn.jalterex.cloudconnect.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.account.bean.App;
import cn.jalterex.cloudconnect.account.bean.AppItem;
import cn.jalterex.cloudconnect.application.MainApplication;
import cn.jalterex.cloudconnect.inteface.AppHiddenInterface;
import cn.jalterex.cloudconnect.popwindow.AppStorePopWindow;
import cn.jalterex.cloudconnect.tasks.LoadAppIconTask;
import cn.jalterex.cloudconnect.tasks.NormalIconBitmapTask;
import cn.jalterex.cloudconnect.tools.UUUtils;
import cn.jalterex.uuspeed.manager.UULicense;
import cn.jalterex.uuspeed.manager.UUManager;

import java.util.ArrayList;
import java.util.List;

public class PublicAppItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<App> data;
    private Context context;
    private String vpnid;

    /**
     * Registers the listener that the add cell's popup notifies on finish; it may stay null, and
     * finish is then ignored.
     */
    public void addAppHiddenInterface(AppHiddenInterface appHiddenInterface) {
        this.appHiddenInterface = appHiddenInterface;
    }

    private AppHiddenInterface appHiddenInterface;

    /**
     * Filled in onCreateViewHolder from the application object. onBindViewHolder depends on it,
     * which holds because RecyclerView creates a holder before binding one.
     */
    SharedPreferences sharedPreferences;

    /**
     * The list reference is stored as given, so the caller's later changes show up once the
     * adapter is notified.
     */
    public PublicAppItemAdapter(List<App> data, Context context, String vpnid) {
        this.data = data;
        this.context = context;
        this.vpnid = vpnid;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        sharedPreferences = ((MainApplication) context.getApplicationContext()).getSharedPreferences();
        RecyclerView.ViewHolder holer;
        View v;
        // The view type comes from getItemViewType: the last position gets the add layout and its
        // own holder.
        if (viewType == TYPE_FOOTER) {
            v = LayoutInflater.from(context).inflate(R.layout.app_item_add, parent, false);
            holer = new AddHolder(v);
        } else {
            v = LayoutInflater.from(context).inflate(R.layout.app_item, parent, false);
            holer = new GridHoler(v);
        }
        return holer;
    }
    @Override
    public int getItemViewType(int position) {
        // With five entries, position 4 is the footer and positions 0 to 3 are apps. The last
        // entry of data is never bound as an app, but it still counts toward getItemCount.
        return position == data.size() - 1 ? TYPE_FOOTER : TYPE_NORMAL;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The footer position gets nothing bound; its holder needs only the click listener set at
        // creation.
        if (position != data.size() - 1) {
            App app = data.get(position);
            final GridHoler tag = (GridHoler) holder;
            UULicense<Bitmap> iconLicense = new UULicense<Bitmap>() {
                @Override
                public void success(Bitmap bitmap) {
                    GridHoler tag = (GridHoler) holder;
                    tag.icon.setImageBitmap(bitmap);
                }
                @Override
                public void error(Bitmap bitmap, Exception e) {

                }
            };
            // Second stage of the UUManager path: the delivered bytes go to LoadAppIconTask, which
            // reports its Bitmap to iconLicense. Errors at either stage are dropped, and the cell
            // keeps whatever image it already showed.
            UULicense<byte[]> uuLicense = new UULicense<byte[]>() {
                @Override
                public void success(byte[] result) {
                    LoadAppIconTask task = new LoadAppIconTask(iconLicense);
                    task.execute(result);
                }

                @Override
                public void error(byte[] bitmap, Exception e) {
                }
            };
            // True only when both gm_sm2 and gm_protocol are false or absent; either flag being
            // set sends the icon request through UUManager instead.
            boolean isNormal = sharedPreferences.getBoolean("gm_sm2", false) || sharedPreferences.getBoolean("gm_protocol", false) ? false : true;

            if (isNormal) {
                UULicense<Bitmap> nLicense = new UULicense<Bitmap>() {
                    @Override
                    public void success(Bitmap bitmap) {
                        tag.icon.setImageBitmap(bitmap);
                    }

                    @Override
                    public void error(Bitmap bitmap, Exception e) {

                    }
                };
                NormalIconBitmapTask task = new NormalIconBitmapTask(nLicense);
                // Runs on the shared thread pool so icon loads can proceed in parallel instead of
                // queuing on AsyncTask's serial default executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, app.getIcon());
            } else {
                UUManager.getInstance().getAppIcons(uuLicense, app.getIcon());
            }
            tag.name.setText(app.getName());
            // The holder keeps the App so its click listener can read path and param at tap time.
            tag.setApp(app);
        }
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public int getItemCount() {
        return data.size();
    }
    public class GridHoler extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;
        private App app;
        public App getApp() {
            return app;
        }
        public void setApp(App app) {
            this.app = app;
        }
        public GridHoler(View itemView) {
            super(itemView);
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            itemView.setLayoutParams(lp);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.title);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For any status other than RUNNING, only a toast is shown and nothing is
                    // launched.
                    if (!"RUNNING".equals(UUManager.getInstance().getStatus().getStatus())) {
                        Toast.makeText(context, R.string.self_please_start_vpn, Toast.LENGTH_SHORT).show();
                    } else {
                        String param = app.getParam();
                        String path = app.getPath();
                        // A non-empty path wins and is launched as a package name; param is
                        // consulted only when path is null or empty.
                        if (path != null && !"".equals(path)) {
                            UUUtils.runAppWithPackageName(path, context);
                        } else {
                            // Any param containing "http" goes to the browser, which also covers
                            // https. For example, an empty path with a param beginning with https
                            // opens a web page, while a bare package name is launched as an app.
                            if (param.contains("https") || param.contains("http")) {
                                UUUtils.runAppWithBrower(param, context);
                            } else {
                                UUUtils.runAppWithPackageName(param, context);
                            }
                        }
                    }
                }
            });
        }
    }
    public class AddHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        public AddHolder(final View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.add);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every entry of data is wrapped, including the last one that sits under the
                    // footer; each AppItem gets the App's id plus the App itself.
                    List<AppItem> items = new ArrayList<>();
                    for (App item : data) {
                        AppItem app = new AppItem();
                        app.setId(item.getId());
                        app.setApp(item);
                        items.add(app);
                    }
                    // The popup is anchored on this add cell and scoped to vpnid.
                    AppStorePopWindow popWindow = new AppStorePopWindow(context, itemView, vpnid, items, new AppHiddenInterface() {
                        @Override
                        public void finish() {
                            if (appHiddenInterface != null)
                                appHiddenInterface.finish();
                        }
                    });
                }
            });
        }
    }
    //正常Item
    private final int TYPE_NORMAL = 0;
    //页脚
    private final int TYPE_FOOTER = 1;
}
