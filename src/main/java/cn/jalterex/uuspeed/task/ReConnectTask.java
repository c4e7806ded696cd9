/*
 * TimerTask that sends the tunnel login to a host again and keeps the SSO token in
 * SharedPreferences. Each run creates a new UUConnection in the profile's certificate mode and
 * posts either certificate-based or plain user information to /mobile/tunnel. On an "Ok" status it
 * parses the body into UUVpnResponse and then its sso_auth_info into AuthJWTResponse. The token is
 * stored under "AuthToken" only when error_code is RESPONSE_SUCCESS. A bad status or a bad error
 * code removes the token and reports an error; the callbacks run on whichever thread calls run,
 * the Timer's thread when scheduled.
 */
package cn.jalterex.uuspeed.task;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jalterex.uuspeed.bean.UUProfile;
import cn.jalterex.uuspeed.bean.UUVpnResponse;
import cn.jalterex.uuspeed.bean.appserver.AuthJWTResponse;
import cn.jalterex.uuspeed.manager.UUTaskLicense;
import cn.jalterex.uuspeed.service.UUConnection;
import cn.jalterex.uuspeed.utils.UUUtils;

import com.google.gson.Gson;

import java.util.TimerTask;

public class ReConnectTask extends TimerTask {

    private String host;
    private UUTaskLicense<UUConnection> license;
    private UUProfile profile;
    private Context context;

    public ReConnectTask(String host, UUTaskLicense license, UUProfile profile, Context context) {
        this.host = host;
        this.license = license;
        this.profile = profile;
        this.context = context;
    }

    @Override
    public void run() {
        // Each run makes a new connection, which is handed to success or error so the caller
        // decides what to do with it.
        UUConnection connection = new UUConnection(profile.isCertificate());
        try {
            String response;
            // Certificate profiles send information built from the certificate; other profiles
            // send the plain user information.
            if(profile.isCertificate()){
                response = connection.post("/mobile/tunnel", host, UUUtils.constructUserInfoWithCert(profile), context);
            }else {
                response = connection.post("/mobile/tunnel", host, UUUtils.constructUserInfo(profile), context);
            }
            // if post success, save token
            SharedPreferences sharedPreferences = context.getSharedPreferences("AuthToken", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (connection.getStatusline().contains("Ok")) {
                Gson gson = new Gson();
                UUVpnResponse connectResponse = gson.fromJson(response, UUVpnResponse.class);
                // sso_auth_info is itself a JSON string, so it is parsed in a second step.
                AuthJWTResponse authJWTResponse = gson.fromJson(connectResponse.getSso_auth_info(), AuthJWTResponse.class);
                if ("RESPONSE_SUCCESS".equals(authJWTResponse.getError_code())) {
                    editor.putString("AuthToken", authJWTResponse.getToken());
                    editor.apply();
                    license.success(connection);
                } else {
                    editor.remove("AuthToken");
                    editor.apply();
                    license.error(connection, new Exception(authJWTResponse.getErrorMessage()));
                }
            } else {
                editor.remove("AuthToken");
                editor.apply();
                license.error(connection, new Exception("connect error"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An exception, including a parse failure after an "Ok" status, reports a null
            // connection and leaves any stored token untouched, because the editor is never
            // applied on this path.
            license.error(null, new Exception("connect error"));
        }

    }
}
