/*
 * Feeds a RecyclerView with a mixed list of section titles and app tiles built from AppItemBean
 * entries, picking the layout and holder from each bean's type. Binding a tile first shows the
 * launcher icon as a placeholder, then loads the real icon asynchronously along one of two paths
 * chosen from shared preferences. Each icon callback checks that the holder still shows the same
 * app before applying the bitmap. Tapping a tile launches the app only while the UUManager status
 * reads RUNNING, using a browser for web parameters and a package name otherwise.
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
import cn.jalterex.cloudconnect.application.MainApplication;
import cn.jalterex.cloudconnect.bean.AppItemBean;
import cn.jalterex.cloudconnect.tasks.LoadAppIconTask;
import cn.jalterex.cloudconnect.tasks.NormalIconBitmapTask;
import cn.jalterex.cloudconnect.tools.UUUtils;
import cn.jalterex.uuspeed.bean.UUApp;
import cn.jalterex.uuspeed.manager.UULicense;

import java.util.List;

public class AppItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context context;
    private List<AppItemBean> data;
    /**
     * Filled in onCreateViewHolder and read in onBindViewHolder to choose the icon loading path;
     * RecyclerView creates a holder before it binds one, so it is set before use.
     */
    SharedPreferences sharedPreferences;

    public AppItemAdapter(List<AppItemBean> data , Context context) {
        this.data = data;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Fetched on every holder creation from the MainApplication instance, so the context
        // passed in must belong to that application.
        sharedPreferences = ((MainApplication)context.getApplicationContext()).getSharedPreferences();
        View v ;
        RecyclerView.ViewHolder holer = null;
        // TEXT_TYPE rows get the title layout; every other type value falls through to the app
        // tile layout.
        if(AppItemBean.TEXT_TYPE == viewType){
            v = LayoutInflater.from(context).inflate(R.layout.text_title, parent, false);
            holer = new TextHoler(v);
        }else{
            v = LayoutInflater.from(context).inflate(R.layout.app_item, parent, false);
            holer = new GridHoler(v);
        }
        return holer;
    }



    /**
     * Holder for a section heading row; only the heading text view is kept.
     */
    public class TextHoler extends RecyclerView.ViewHolder {

        public TextView type;

        public TextHoler(View itemView) {
            super(itemView);

            type = (TextView)itemView.findViewById(R.id.typename);


        }
    }


    /**
     * Holder for an app tile; it records which UUApp it currently shows so the click listener and
     * the async icon callbacks act on the current binding.
     */
    public class GridHoler extends RecyclerView.ViewHolder {


        public ImageView icon;
        public TextView name;

        public UUApp getApp() {
            return app;
        }

        public void setApp(UUApp app) {
            this.app = app;
        }

        /**
         * Replaced on every bind. The click listener reads it when the tap happens, not when the
         * listener is created, so a recycled holder launches its newest app.
         */
        private UUApp app;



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
                    // The status string must equal "RUNNING" exactly; any other value, including a
                    // null status string, only shows the "please start VPN" toast.
                    if (!"RUNNING".equals(cn.jalterex.uuspeed.manager.UUManager.getInstance().getStatus().getStatus())) {
                        Toast.makeText(context, R.string.self_please_start_vpn , Toast.LENGTH_SHORT).show();
                    } else {
                        String param = app.getParam();
                        String path = app.getPath();
                        // An empty or null path means the launch target is carried in param; a
                        // non-empty path is used directly as the package name.
                        if (path == null || "".equals(path)) {
                            if(param.contains("https") || param.contains("http")) {
                                UUUtils.runAppWithBrower(param, context);
                            } else {
                                UUUtils.runAppWithPackageName(param, context);
                            }
                        }else {
                            UUUtils.runAppWithPackageName(path, context);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's type doubles as the RecyclerView view type, so it must match the TEXT_TYPE
        // check in onCreateViewHolder.
        return data.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppItemBean itemBean = data.get(position);
        if(itemBean.getType() == AppItemBean.TEXT_TYPE){
            TextHoler tag = (TextHoler) holder;
            tag.type.setText(itemBean.getClassname());
        }else{
            // Final step of the byte path: LoadAppIconTask hands the bitmap here, and it is
            // applied only if the holder's app is still the same object as this bean's app.
            UULicense<Bitmap> iconLicense = new UULicense<Bitmap>() {
                @Override
                public void success(Bitmap icon) {
                    GridHoler tag = (GridHoler) holder;
                    // Compared by reference: if the holder was rebound to another app while the
                    // task ran, the late bitmap is dropped instead of overwriting the new tile's
                    // icon.
                    if (tag.getApp() == itemBean.getApp()) {
                        tag.icon.setImageBitmap(icon);
                    }
                }

                @Override
                public void error(Bitmap data, Exception e) {

                }
            };
            // First step of the byte path: raw icon bytes from UUManager are passed to a
            // LoadAppIconTask, which reports the bitmap to iconLicense. Errors are ignored and the
            // placeholder stays.
            UULicense<byte[]> uuLicense = new UULicense<byte[]>() {
                @Override
                public void success(byte[] data) {
                    LoadAppIconTask task = new LoadAppIconTask(iconLicense);
                    task.execute(data);
                }

                @Override
                public void error(byte[] data, Exception e) {

                }
            };
            final GridHoler tag = (GridHoler) holder;
            final UUApp app = data.get(position).getApp();
            // Resets the icon at once so a recycled holder does not keep showing the previous
            // app's bitmap while the new one loads.
            tag.icon.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_launcher));
            // The plain path is used only when both "gm_sm2" and "gm_protocol" are false; a
            // missing key counts as false, so a fresh install takes the plain path.
            boolean isNormal = (!sharedPreferences.getBoolean("gm_sm2", false)) && (!sharedPreferences.getBoolean("gm_protocol", false));
            if (isNormal) {
                UULicense<Bitmap> nLicense = new UULicense<Bitmap>() {
                    @Override
                    public void success(Bitmap data) {
                        // Same staleness guard as above, comparing the holder's current app with
                        // the app captured for this bind.
                        if (tag.getApp() == app) {
                            tag.icon.setImageBitmap(data);
                        }
                    }

                    @Override
                    public void error(Bitmap data, Exception e) {

                    }
                };
                NormalIconBitmapTask task = new NormalIconBitmapTask(nLicense);
                // Runs on the thread pool executor so that many tiles can fetch icons in parallel
                // instead of queuing one after another.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, app.getIcon_url());
            } else {
                // When either preference flag is set, icon bytes come through UUManager and then
                // pass through uuLicense and iconLicense.
                cn.jalterex.uuspeed.manager.UUManager.getInstance().getAppIcons(uuLicense, app.getIcon_url());
            }
            tag.name.setText(app.getName());
            // Recorded after the load starts; the callbacks compare against this value when they
            // finish.
            tag.setApp(app);

        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are stable only while the list is not reordered or changed.
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty and shows no rows.
        return data != null ? data.size() : 0;
    }
}
