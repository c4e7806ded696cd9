/*
 * Fetches the app list for a profile's realm from an SM2 server in the background and reports it
 * through the license callback. doInBackground connects to the server host on port 443 with
 * 30-second timeouts, handshakes and downloads JSON with getAppsData. It parses that JSON with
 * Gson into UUGetAppResponse and fills each app's icon URL from the server and the app's icon file
 * name. A failed handshake, a null body or unparseable JSON gives null, which onPostExecute turns
 * into an error. An exception thrown after the list exists leaves the apps added so far, so it
 * still reports success, possibly with an empty list.
 */
package cn.jalterex.uuspeed.task;

import android.content.Context;
import android.os.AsyncTask;

import cn.jalterex.uuspeed.bean.SM2Profile;
import cn.jalterex.uuspeed.bean.UUApp;
import cn.jalterex.uuspeed.bean.UUGetAppResponse;
import cn.jalterex.uuspeed.manager.UULicense;
import cn.jalterex.uuspeed.task.sm2.SM2Connection;
import cn.jalterex.uuspeed.utils.UUStaticUrlUtils;
import cn.jalterex.uuspeed.utils.UUUrlUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

public class GMGetAppsTask extends AsyncTask<SM2Profile,Void,List<UUApp>> {

    private UULicense<List> mUULicense;
    private Context context;

    public GMGetAppsTask(UULicense license, Context context) {
        this.mUULicense = license;
        this.context = context;
    }

    @Override
    protected List<UUApp> doInBackground(SM2Profile... params) {
        List<UUApp> list = new ArrayList<>();
        SM2Connection sm2Connection = null;
        try {
            SM2Profile profile = params[0];
            // Despite its name this holds only the host taken from the server URL, used as the
            // socket address; the full server URL is passed separately to getAppsData.
            String getAppsUrl = UUUrlUtils.getIpFromUrl(profile.getServer());
            String urlPaths = UUStaticUrlUtils.getGMGetAppUrl(profile.getRealm(),profile);

            sm2Connection = new SM2Connection(getAppsUrl,443,1);
            sm2Connection.getSslSocket().setRecvTimeout(30000);
            sm2Connection.getSslSocket().setSendTimeout(30000);

            if (!sm2Connection.handShake()){
                list = null;
            }else {
                String appResponseJson = sm2Connection.getAppsData(urlPaths, profile.getServer(),context);
                if (appResponseJson == null){
                    list = null;
                }else {
                    Gson gson = new Gson();
                    UUGetAppResponse appResponse = null;
                    try {
                        appResponse = gson.fromJson(appResponseJson,UUGetAppResponse.class);
                    }catch (JsonSyntaxException e){}
                    if (appResponse == null){
                        // Returning from inside the try still runs the finally block, so the
                        // connection is released on this path too.
                        return null;
                    }
                    for (UUApp uuApp : appResponse.getApp()) {
                        // The icon URL is built from the profile's server, not from anything in
                        // the response, so icons resolve against the same server the list came
                        // from.
                        uuApp.setIcon_url(UUStaticUrlUtils.constructIconUrl(profile.getServer(), uuApp.getIcon_file()));
                        list.add(uuApp);
                    }
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (sm2Connection != null) {
                try {
                    sm2Connection.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return list;

    }

    @Override
    protected void onPostExecute(List<UUApp> data) {
        if (data == null) {
            // A null list reaches the license as an error with a null payload.
            mUULicense.error(null,new NullPointerException());
        }else {
            mUULicense.success(data);
        }

    }
}
