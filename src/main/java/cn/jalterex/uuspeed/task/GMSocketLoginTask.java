/*
 * Posts the user's information to /mobile/tunnel over an SM2 connection supplied by the caller and
 * reports the tunnel response. doInBackground sends the body built by UUUtils.constructUserInfo
 * with postWithRetry, using the connection's own IP as the host. When the status line contains
 * "Ok", the JSON is parsed into UUVpnResponse and its status is set to RESPONSE_SUCCESS. Any other
 * status line gives null, and any exception gives a response marked RESPONSE_INVALID.
 * onPostExecute sends non-null results to success and null to error.
 */
package cn.jalterex.uuspeed.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cn.jalterex.uuspeed.bean.SM2Profile;
import cn.jalterex.uuspeed.bean.UUVpnResponse;
import cn.jalterex.uuspeed.manager.UUTaskLicense;
import cn.jalterex.uuspeed.task.sm2.SM2Connection;
import cn.jalterex.uuspeed.utils.UUUtils;

import com.google.gson.Gson;

/**
 * Login when need Secure.
 */
public class GMSocketLoginTask extends AsyncTask<SM2Connection, Integer, UUVpnResponse> {

    private SM2Profile profile;
    private Context context;
    private UUTaskLicense<UUVpnResponse> license;
    private static final String URL = "/mobile/tunnel";
    private static String TAG = "GMSocketLoginTask";

    public GMSocketLoginTask(SM2Profile profile, UUTaskLicense<UUVpnResponse> license, Context context) {
        this.profile = profile;
        this.context = context;
        this.license = license;
    }

    @Override
    protected UUVpnResponse doInBackground(SM2Connection... params) {
        SM2Connection connection = params[0];
        UUVpnResponse connectResponse;
        try{
            Log.d(TAG, "SocketLogin in background");
            String response = connection.postWithRetry(URL, connection.getIp(), UUUtils.constructUserInfo(profile, this.context));
            if (connection.getResponse().getStatusLine().contains("Ok")) {
                // success
                Gson gson = new Gson();
                // An empty body makes Gson return null, so setStatus then throws a
                // NullPointerException and the catch below produces a RESPONSE_INVALID response.
                connectResponse = gson.fromJson(response, UUVpnResponse.class);
                Log.d(TAG, "ready return response");
                connectResponse.setStatus("RESPONSE_SUCCESS");
            } else {
                new UUVpnResponse().setStatus("RESPONSE_INVALID");
                connectResponse = null;
            }
        }catch (Exception e){
            e.printStackTrace();
            // This response is not null, so onPostExecute passes it to success; callers must check
            // its status even on the success path.
            connectResponse = new UUVpnResponse();
            connectResponse.setStatus("RESPONSE_INVALID");
        }
        return connectResponse;
    }

    @Override
    protected void onPostExecute(UUVpnResponse uuVpnResponse) {
        super.onPostExecute(uuVpnResponse);
        if (uuVpnResponse != null) {
            license.success(uuVpnResponse);
        } else {
            // Reached only when the status line lacked "Ok".
            license.error(null, new NullPointerException("There is no UUVPNResponse"));
        }

    }

}
