/*
 * Posts the user's certificate-based login info to /mobile/tunnel over the SM2Connection passed as
 * the task argument, and parses the reply into a UUVpnResponse. doInBackground sends the request
 * with postWithRetry, using the connection's own IP as the host. Only a status line containing
 * "Ok" is parsed with Gson; any other status or any exception gives null. onPostExecute maps null
 * to an error and any other result to success.
 */
package cn.jalterex.uuspeed.task.sm2;

import android.os.AsyncTask;
import android.util.Log;

import cn.jalterex.uuspeed.bean.SM2Profile;
import cn.jalterex.uuspeed.bean.UUVpnResponse;
import cn.jalterex.uuspeed.manager.UUTaskLicense;
import cn.jalterex.uuspeed.utils.UUUtils;

import com.google.gson.Gson;

public class SM2SocketLoginTask extends AsyncTask<SM2Connection, Integer, UUVpnResponse> {

    private final static String URL = "/mobile/tunnel";
    private SM2Profile profile;
    private UUTaskLicense<UUVpnResponse> license;

    public SM2SocketLoginTask(SM2Profile profile, UUTaskLicense<UUVpnResponse> license) {

        this.profile = profile;
        this.license = license;
    }


    @Override
    protected UUVpnResponse doInBackground(SM2Connection... params) {
        SM2Connection connection = params[0];

        String result;
        UUVpnResponse entityData;

        try {
            Log.d("start","SocketLogin in background");
            // The response status is read from connection.getResponse() after the post, so it
            // reflects the last attempt postWithRetry made.
            result = connection.postWithRetry(URL, connection.getIp(), UUUtils.constructUserInfoWithCert(profile));
            Log.d("statusline",connection.getResponse().getStatusLine());
            // This is a substring match, so a line such as "HTTP/1.1 200 Ok" passes.
            if (connection.getResponse().getStatusLine().contains("Ok")) {
                Gson gson = new Gson();
                entityData = gson.fromJson(result, UUVpnResponse.class);
            } else {
                entityData = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return entityData;
    }

    @Override
    protected void onPostExecute(UUVpnResponse uuVpnResponse) {
        super.onPostExecute(uuVpnResponse);

        if(uuVpnResponse!=null){
            license.success(uuVpnResponse);
        }else {
            // The error carries no response and the same message whatever the cause.
            license.error(null,new NullPointerException("There is no UUVPNResponse"));
        }

    }
}
