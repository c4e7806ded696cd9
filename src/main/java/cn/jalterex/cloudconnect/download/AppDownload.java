/*
 * Downloads a file from a URL into the public Downloads directory on a background thread and
 * mirrors its state in a notification with a custom layout. The constructor fixes the target path,
 * a notification id and the file name. start() hands these, with a callback, to
 * AppDownloadRunable: onStart builds the notification, onProgress shows the bar and percentage,
 * and onError or onFinished replace them with a status text. When the finished file exists,
 * tapping the notification opens it with the package installer, and the installer is also launched
 * straight away.
 */
package cn.jalterex.cloudconnect.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import cn.jalterex.cloudconnect.conment.Conment;
import cn.jalterex.cloudconnect.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppDownload {

    private Context context;

    /**
     * Set once from generateId and used for every notify call, so each update replaces the same
     * notification instead of adding a new one.
     */
    private int notificationId;
    private String filename;
    private String download_url;
    private String storage_path = null;
    private NotificationManager notificationManager;
    /**
     * Stays null until onStart runs, which is why onProgress and onFinished check it before
     * touching the views.
     */
    private Notification notification;
    private AppDownloadRunable runable;

    public AppDownload(Context ctx, String url) {

        context = ctx;
        download_url = url;
        storage_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        notificationId = generateId();
        notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        filename = getFileNameFromUrl();
        Log.e("store_url", storage_path);

    }

    // Last path segment of the download URL, without any query string
    private String getFileNameFromUrl() {
        String ret = download_url.substring(download_url.lastIndexOf("/")+1);
        // Only a "?" after the first character is cut, so "app.apk?v=2" gives "app.apk". A URL
        // ending in "/" yields an empty name.
        int todeete = ret.indexOf("?");
        if(todeete > 0) {
            ret = ret.substring(0, todeete);
        }
        return ret;
    }

    public void start()
    {


        runable = new AppDownloadRunable(storage_path, new AppDownloadInterface() {

            @Override
            public void setTotalSize(int total_size) {
                Log.e("totalsize",""+total_size);

            }

            @Override
            public void onProgress(int progress) {
                Log.e("progress",""+progress);
                if (notification != null) {

                    notification.contentView.setViewVisibility(R.id.download_pbar, View.VISIBLE);
                    notification.contentView.setViewVisibility(R.id.download_status, View.GONE);
                    // The bar's maximum is 100, so progress is read as a percent: 37 fills 37 of
                    // 100 and the label reads " 37%".
                    notification.contentView.setProgressBar(R.id.download_pbar, 100, progress , false);
                    notification.contentView.setViewVisibility(R.id.download_progress, View.VISIBLE);
                    notification.contentView.setTextViewText(R.id.download_progress, " " + progress + "%");
                    notificationManager.notify(notificationId, notification);
                }

            }

            @Override
            public void onError(int error) {
                String err_txt = "";
                // Each known code picks its own text; any other code shows the canceled text.
                if(error == Conment.DOWNLOAD_STATUS_ERR_NETWORK)
                {
                    err_txt = context.getResources().getText(R.string.notification_download_err_network).toString();
                    showMessage(R.string.notification_download_err_network);
                }else if(error == Conment.DOWNLOAD_STATUS_ERR_URI)
                {
                    err_txt = context.getResources().getText(R.string.notification_download_err_uri).toString();
                    showMessage(R.string.notification_download_err_uri);
                }else if(error == Conment.DOWNLOAD_STATUS_ERR_STORAGE) {
                    err_txt = context.getResources().getText(R.string.notification_download_err_storage).toString();
                    showMessage(R.string.notification_download_err_storage);
                }else
                {
                    err_txt = context.getResources().getText(R.string.notification_download_canceled).toString();
                    showMessage(R.string.notification_download_err);
                }
                // Hides the bar and percent, shows the error text in their place, then re-posts
                // the notification under the same id.
                notification.contentView.setViewVisibility(R.id.download_pbar, View.GONE);
                notification.contentView.setViewVisibility(R.id.download_status, View.VISIBLE);
                notification.contentView.setTextViewText(R.id.download_status,err_txt);
                notification.contentView.setViewVisibility(R.id.download_progress, View.GONE);
                notificationManager.notify(notificationId,notification);
                Log.e("error",""+error);
            }

            @Override
            public void onFinished() {
                Log.e("finished","finished");
                String err_txt = context.getResources().getText(R.string.notification_download_completed).toString();
                if(notification != null) {
                    notification.contentView.setViewVisibility(R.id.download_pbar, View.GONE);
                    notification.contentView.setViewVisibility(R.id.download_status, View.VISIBLE);
                    notification.contentView.setProgressBar(R.id.download_pbar, 100, 100, false);
                    notification.contentView.setTextViewText(R.id.download_status, err_txt);
                    notification.contentView.setViewVisibility(R.id.download_progress, View.GONE);
                    File install_file = new File(storage_path, filename);
                    // A tap action is attached and the installer started only when the expected
                    // file is present; otherwise the notification just shows the completed text.
                    if (install_file.exists()) {
                        Intent launchAppIntent = new Intent(Intent.ACTION_VIEW);
                        launchAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        launchAppIntent.setDataAndType(Uri.fromFile(install_file), "application/vnd.android.package-archive");
                        // Uses request code 0 and no flags; the pending intent carries the same
                        // kind of view intent that installAPK starts.
                        PendingIntent pending = PendingIntent.getActivity(context.getApplicationContext(), 0, launchAppIntent, 0);
                        notification.contentIntent = pending;
                        installAPK(install_file);
                    }
                    notificationManager.notify(notificationId, notification);
                }
            }

            @Override
            public void onStart() {
                notification = new Notification(R.drawable.icon, context.getResources().getText(R.string.notification_start_download),
                        System.currentTimeMillis());

                notification.contentView = new RemoteViews(context.getPackageName() , R.layout.download_notification);
                notification.contentView.setTextViewText(R.id.download_item_name , filename);
                notification.contentView.setProgressBar(R.id.download_pbar, 100, 0, false);
                // Starts in the status state with the bar and percent hidden, so the first
                // onProgress call switches the layout over to the bar.
                notification.contentView.setViewVisibility(R.id.download_pbar, View.GONE);
                notification.contentView.setViewVisibility(R.id.download_status, View.VISIBLE);
                notification.contentView.setViewVisibility(R.id.download_progress, View.GONE);
                notification.contentView.setTextViewText(R.id.download_status, context.getResources().getText(R.string.notification_start_download));
                notificationManager.notify(notificationId , notification);

                Log.e("start","start");
            }
        }, filename, download_url);

        // The runnable runs on its own thread, so start returns at once and results arrive only
        // through the callbacks.
        new Thread(runable).start();

    }

    /**
     * Opens the file through a file URI with the package-archive MIME type, in a new task because
     * the stored context need not be an activity.
     */
    private void installAPK(File f){

        Intent intent = new Intent();
        Log.i("install", "安装apk" + filename);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Uri apkUri = Uri.fromFile(f);
        intent.setDataAndType(apkUri,"application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    private void  showMessage(int code){

    }

    private int generateId(){

        // Month, day, minute and second: month 03, day 07, minute 05, second 09 give "03070509",
        // parsed as 3070509. The largest value, 12315959, fits in an int, and the hour is not
        // included.
        SimpleDateFormat sdf = new SimpleDateFormat("MMddmmss");
        String dt = sdf.format(new Date());
        return  Integer.parseInt(dt);

    }



}
