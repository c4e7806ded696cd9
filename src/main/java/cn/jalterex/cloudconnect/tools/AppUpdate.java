/*
 * Checks a remote version document for a newer release of this app and offers to download it.
 * update reads CCN_VERSION_URL from the bundled properties and fetches it with AccountHttpGetTask.
 * It takes the Android_CCN_client object and compares its dotted "version" with the installed
 * versionName one segment at a time. When the remote version is newer, apkUrl is set from the
 * first entry of "urls" before showDialog runs, and the dialog's positive button hands that URL to
 * AppDownload. The constructor requests storage permission when write access is missing.
 */
package cn.jalterex.cloudconnect.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.download.AppDownload;
import cn.jalterex.cloudconnect.inteface.HttpInteface;
import cn.jalterex.cloudconnect.tasks.AccountHttpGetTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdate {
    public static final String TAG = AppUpdate.class.toString();
    private static final String NAME = "Android_CCN_client";
    private Context context;
    private String versionUrl;
    private String apkUrl;
    /**
     * Request code sent with the storage permission request; the result arrives in the Activity's
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    public static void verifyStoragePermissions(Context context) {
        try {
            int permission = ActivityCompat.checkSelfPermission(context,
                    "android.permission.WRITE_EXTERNAL_STORAGE");
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // The cast needs the context to be an Activity; any other context throws
                // ClassCastException, which is caught and printed, so no request is made.
                ActivityCompat.requestPermissions((Activity) context, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AppUpdate(Context context) {
        this.context = context;
        verifyStoragePermissions(this.context);
    }

    /**
     * Runs the check with no caller callback; the dialog still appears when an update is found.
     */
    public void update()

    {
        update(null);
    }

    public void update(HttpInteface callBack) {
        // getProperties returns null when the asset cannot be read, and then this line throws
        // before any request is made.
        versionUrl = UUUtils.getProperties(context).getProperty("CCN_VERSION_URL");
        new AccountHttpGetTask(new HttpInteface<String>() {
            @Override
            public void success(String success) {
                try {
                    JSONObject jsonObject = new JSONObject(success).getJSONObject(NAME);
                    String version = jsonObject.getString("version");
                    String localVerion = getLocalVersion();
                    String description = jsonObject.getString("description");
                    boolean toupdate = false;
                    int code = 0;
                    int code1 = 0;
                    String[] v = version.split("\\u002E");
                    String[] v1 = localVerion.split("\\u002E");
                    // When the remote version has at least as many segments, missing local
                    // segments count as 0: remote "1.2.1" against local "1.2" compares 1 > 0 and
                    // sets toupdate.
                    if (v.length >= v1.length) {
                        for (int i = 0; i < v.length; i++) {
                            int local = i < v1.length ? Integer.parseInt(v1[i]) : 0;
                            // The first unequal segment decides the result, and equal versions
                            // leave toupdate false. A non-numeric segment throws
                            // NumberFormatException, which is not a JSONException and is not
                            // caught in this handler.
                            if (Integer.parseInt(v[i]) > local) {
                                toupdate = true;
                                break;
                            } else if (Integer.parseInt(v[i]) < local) {
                                break;
                            }
                        }
                    } else if (v.length < v1.length) {
                        for (int i = 0; i < v.length; i++) {

                            if (Integer.parseInt(v[i]) > Integer.parseInt(v1[i])) {
                                toupdate = true;
                                break;
                            } else if (Integer.parseInt(v[i]) < Integer.parseInt(v1[i])) {
                                break;
                            }
                        }
                    }
                    if (toupdate) {
                        // apkUrl must be set before showDialog, because the dialog's click handler
                        // reads this field later.
                        apkUrl = jsonObject.getJSONArray("urls").getString(0);
                        showDialog(description, version);
                        // success(null) signals that an update was offered; success with the
                        // this_new_version string id signals that the app is already current.
                        if (callBack != null) {
                            callBack.success(null);
                        }
                    } else {
                        if (callBack != null) {
                            callBack.success(R.string.this_new_version);
                        }
                    }
                    Log.e(TAG, version + localVerion + "_" + code + "_" + code1);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callBack != null) {
                        callBack.error(e.getMessage());
                    }
                }
            }

            @Override
            public void error(String error) {
                if (callBack != null) {
                    callBack.error(error);
                }
            }
        }).execute(versionUrl);
    }

    /**
     * Returns an empty string when the package info cannot be read; in update its single empty
     * segment fails to parse as a number.
     */
    public String getLocalVersion() {
        String version = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    private void showDialog(String description, String version) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(description);
        // The title is the have_new_version string followed directly by the remote version text.
        builder.setTitle(context.getString(R.string.have_new_version) + version);
        builder.setPositiveButton(R.string.now_update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppDownload appDownload = new AppDownload(context, apkUrl);
                appDownload.start();
                dialog.dismiss();
            }
        });

        // Closes the dialog without downloading; the check runs again only on the next update
        // call.
        builder.setNegativeButton(R.string.wait_update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
