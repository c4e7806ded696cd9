/*
 * Runs a tunnel login on a background thread and reports the outcome through a UUTaskLicense. The
 * background step posts user info to the "/mobile/tunnel" path over the first connection passed to
 * execute, and turns the reply into a UUVpnResponse marked RESPONSE_SUCCESS or RESPONSE_INVALID.
 * Back on the UI thread, that status and any JWT found in the response's SSO info decide what
 * happens to the stored "AuthToken" preference: it is kept, replaced or removed. The same step
 * then decides whether the license gets success or error.
 */
package cn.jalterex.uuspeed.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import cn.jalterex.uuspeed.bean.UUProfile;
import cn.jalterex.uuspeed.bean.UUVpnResponse;
import cn.jalterex.uuspeed.bean.appserver.AuthJWTResponse;
import cn.jalterex.uuspeed.manager.UUTaskLicense;
import cn.jalterex.uuspeed.service.UUConnection;
import cn.jalterex.uuspeed.utils.UUUtils;

import com.google.gson.Gson;

public class UUSocketLoginTask extends AsyncTask<UUConnection, Integer, UUVpnResponse> {


    private UUTaskLicense<UUVpnResponse> license;
    private UUProfile profile;
    private Context context;
    private static final String URL = "/mobile/tunnel";

    public UUSocketLoginTask(UUProfile profile, UUTaskLicense<UUVpnResponse> license, Context context) {
        this.profile = profile;
        this.context = context;
        this.license = license;
    }

    @Override
    protected UUVpnResponse doInBackground(UUConnection... uuConnections) {
        // execute must be given at least one connection, because this index is read before the try
        // block.
        UUConnection connection = uuConnections[0];
        UUVpnResponse uuVpnResponse = null;

        try {
            String result;
            Log.d("start","SocketLogin inbackground");
            // Certificate profiles send the body built by constructUserInfoWithCert, and all other
            // profiles send the one built by constructUserInfo with the context.
            if (profile.isCertificate()) {
                result = connection.post(URL, connection.getHost(), UUUtils.constructUserInfoWithCert(profile), context);
            } else {
                result = connection.post(URL, connection.getHost(), UUUtils.constructUserInfo(profile, context), context);
            }
            Log.d("statusline",connection.getStatusline());
            // Success is judged only by the status line containing "Ok". Any other status, and any
            // exception from the post or the parse, gives a fresh response marked
            // RESPONSE_INVALID, so the method always returns a non-null response with a status
            // set.
            if (connection.getStatusline().contains("Ok")) {
                Gson gson = new Gson();
                uuVpnResponse = gson.fromJson(result, UUVpnResponse.class);
                uuVpnResponse.setStatus("RESPONSE_SUCCESS");
            } else {
                uuVpnResponse = new UUVpnResponse();
                uuVpnResponse.setStatus("RESPONSE_INVALID");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            uuVpnResponse = new UUVpnResponse();
            uuVpnResponse.setStatus("RESPONSE_INVALID");
        }
        return uuVpnResponse;
    }

    @Override
    protected void onPostExecute(UUVpnResponse uuVpnResponse) {
        super.onPostExecute(uuVpnResponse);
        Gson gsdon = new Gson();
        Log.e("dd", gsdon.toJson(uuVpnResponse));
        // The preferences file and the key inside it share the name "AuthToken".
        SharedPreferences sharedPreferences = context.getSharedPreferences("AuthToken", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // An invalid response clears any saved token before reporting the error, so a later
        // request does not pick up a stale token.
        if ("RESPONSE_INVALID".equals(uuVpnResponse.getStatus())) {
            editor.remove("AuthToken");
            editor.apply();
            license.error(uuVpnResponse, new Exception("There is no UUVPNResponse"));
        } else {
            // SSO info in the tunnel response may carry a JWT auth token
            Gson gson = new Gson();
            // When the SSO info is null, Gson returns null and the login counts as a success with
            // the stored token left untouched.
            AuthJWTResponse authJWTResponse = gson.fromJson(uuVpnResponse.getSso_auth_info(), AuthJWTResponse.class);
            if (authJWTResponse != null){
                // Only an error_code equal to "RESPONSE_SUCCESS" counts. The token then replaces
                // the stored one when it is non-empty, and a null or empty token still reports
                // success but keeps whatever token was saved.
                if ("RESPONSE_SUCCESS".equals(authJWTResponse.getError_code())){
                    if (authJWTResponse.getToken() != null && !"".equals(authJWTResponse.getToken())){
                        editor.putString("AuthToken",authJWTResponse.getToken());
                        editor.apply();
                    }
                    license.success(uuVpnResponse);
                }else{
                    // Any other error code clears the saved token and passes the JWT's error
                    // message to the license.
                    editor.remove("AuthToken");
                    editor.apply();
                    license.error(uuVpnResponse, new Exception(authJWTResponse != null ? authJWTResponse.getErrorMessage():"\u767b\u5f55\u5931\u8d25"));
                }
            } else {
                license.success(uuVpnResponse);
            }
        }
    }

}
