/*
 * Asks a server, over an SM2 TLS connection on port 443, to authorize a PC client identified by
 * clientID in the profile's realm. The background step resolves the IP from the server URL, builds
 * the path, handshakes, calls authForPc, and reads the error code from the JSON reply. A null
 * result stands for no usable answer: a failed handshake, a null reply, or an exception.
 * onPostExecute then maps null, -11, 0 and every other code to separate UULicense callbacks.
 */
package cn.jalterex.uuspeed.task.sm2;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cn.jalterex.uuspeed.bean.SM2Profile;
import cn.jalterex.uuspeed.bean.UUBaseResponse;
import cn.jalterex.uuspeed.manager.UULicense;
import cn.jalterex.uuspeed.utils.UUStaticUrlUtils;
import cn.jalterex.uuspeed.utils.UUUrlUtils;

import com.google.gson.Gson;

public class SM2AuthorizeForPCTask extends AsyncTask<SM2Profile, Void, Integer> {
    private static String TAG = "SM2AuthorizeForPCTask";
    private UULicense<String> mUULicense;
    private Context context;
    private String clientID;
    /**
     * Code 0 means the PC was authorized, and -11 is reported under its own
     * "ILLEGALFORMATEXCEPTION" label.
     */
    private static final int RESPONSE_SUCCESS = 0;
    private static final int ILLEGALFORMATEXCEPTION = -11;


    public SM2AuthorizeForPCTask(UULicense mUULicense, Context context, String clientID) {
        this.mUULicense = mUULicense;
        this.context = context;
        this.clientID = clientID;
    }

    @Override
    protected Integer doInBackground(final SM2Profile... params) {
        // This stays null unless a reply is parsed, which onPostExecute reports as "http
        // exception".
        Integer error = null;
        try {
            SM2Profile uuProfile = params[0];
            final String ip = UUUrlUtils.getIpFromUrl(uuProfile.getServer());
            String path = UUStaticUrlUtils.getSM2AuthorizeForPCUrl(uuProfile.getServer(), uuProfile.getRealm(), clientID);
            SM2Connection connection = new SM2Connection(ip, 443);
            Log.d(TAG, "auth pc ip: " + ip);
            // Both the receive and send timeouts are set to 30000 before the handshake.
            connection.getSslSocket().setRecvTimeout(30000);
            connection.getSslSocket().setSendTimeout(30000);
            String result = null;

            // A failed handshake skips the request, so error remains null.
            if (!connection.handShake()) {
                Log.d(TAG, "auth handshake failed");
            } else {

                result = connection.authForPc(path, ip, context);

                if (result != null) {
                    Log.d(TAG, "authPc result not null: " + result);
                    Gson gson = new Gson();
                    UUBaseResponse baseResponse = gson.fromJson(result, UUBaseResponse.class);
                    error = baseResponse.getError();
                }
            }
            connection.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return error;
    }

    @Override
    protected void onPostExecute(Integer data) {
        // For example, a parsed error of 0 becomes success("0"), while 5 becomes error("5",
        // Exception("5")).
        if (data == null) {
            mUULicense.error("http exception", new NullPointerException());
        } else if (ILLEGALFORMATEXCEPTION == data) {
            mUULicense.error("ILLEGALFORMATEXCEPTION", new Exception(ILLEGALFORMATEXCEPTION + ""));
        } else if (data == RESPONSE_SUCCESS) {

            mUULicense.success(data+"");

        } else {
            mUULicense.error(data+"", new Exception(data + ""));
        }
    }
}
