/*
 * Fetches the app list for a profile's realm on a background thread and reports it to a UULicense
 * on the main thread. doInBackground opens an SM2Connection to port 443 of the server's address,
 * handshakes, requests the realm's app URL and parses the JSON with Gson. It fills in each app's
 * icon URL along the way. Every failure path yields null, which onPostExecute turns into an error
 * callback, while a list, possibly empty, goes to success.
 */
package cn.jalterex.uuspeed.task.sm2;

import android.content.Context;
import android.os.AsyncTask;

import cn.jalterex.uuspeed.bean.SM2Profile;
import cn.jalterex.uuspeed.bean.UUApp;
import cn.jalterex.uuspeed.bean.UUGetAppResponse;
import cn.jalterex.uuspeed.manager.UULicense;
import cn.jalterex.uuspeed.utils.UUStaticUrlUtils;
import cn.jalterex.uuspeed.utils.UUUrlUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class SM2GetAppsTask extends AsyncTask<SM2Profile, Void, List<UUApp>> {

    private UULicense<List> mUULicense;
    private Context context;
    public SM2GetAppsTask(UULicense uuLicense, Context context){
        this.mUULicense=uuLicense;
        this.context=context;
    }

    @Override
    protected List<UUApp> doInBackground(SM2Profile... params) {
        List<UUApp> data = new ArrayList<>();
        SM2Connection connection = null;
        try {
            SM2Profile uuProfile = params[0];
            String server = UUUrlUtils.getIpFromUrl(uuProfile.getServer());
            String url = UUStaticUrlUtils.getSM2GetAppUrl(uuProfile.getRealm());

            connection = new SM2Connection(server, 443);
            //设置 socket 读写超时时间
            connection.getSslSocket().setRecvTimeout(30*1000);
            connection.getSslSocket().setSendTimeout(30*1000);

            // A failed handshake returns null at once, and the finally block still releases the
            // connection.
            if (!connection.handShake()) {
                return null;
            }
            String appsData = connection.getAppsData(url, uuProfile.getServer(), context);
            if(appsData==null){
                data=null;
            }else {
                Gson gson = new Gson();
                UUGetAppResponse resp = gson.fromJson(appsData, UUGetAppResponse.class);
                // Icon URLs are built from the profile's full server string, not from the address
                // extracted for the socket.
                for (UUApp app : resp.getApp()) {
                    app.setIcon_url(UUStaticUrlUtils.constructIconUrl(uuProfile.getServer(), app.getIcon_file()));
                    data.add(app);
                }
            }
        }catch (Exception e){
            // After an exception, null is returned so that onPostExecute reports an error.
            e.printStackTrace();
            data = null;
        } finally {
            // A release error is only printed and does not change the value returned.
            if (connection != null) {
                try {
                    connection.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return data;
    }

    @Override
    protected void onPostExecute(List<UUApp> data) {

        if(data==null){
            // This NullPointerException is used for every failure, and the real cause has only
            // been printed.
            mUULicense.error(null,new NullPointerException());
        }else {
            mUULicense.success(data);
        }

    }
}
