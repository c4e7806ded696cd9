/*
 * Authorizes a PC client id through the server using a certificate-authenticated OkHttp client.
 * doInBackground requires a certificate profile and builds the client from UUManager's trust and
 * key manager factories plus a cookie manager. It GETs the authorize URL for clientID and, only on
 * HTTP 200, parses the body into UUBaseResponse and returns its error code. onPostExecute maps a
 * null result (network failure, non-200 status or parse error) to "http exception", -11 to a
 * non-certificate error, 0 to success and any other code to an error carrying that code as text.
 */
package cn.jalterex.uuspeed.task;

import android.content.Context;
import android.os.AsyncTask;

import cn.jalterex.uuspeed.bean.UUBaseResponse;
import cn.jalterex.uuspeed.bean.UUProfile;
import cn.jalterex.uuspeed.manager.UUCookieManager;
import cn.jalterex.uuspeed.manager.UULicense;
import cn.jalterex.uuspeed.manager.UUManager;
import cn.jalterex.uuspeed.utils.UUStaticUrlUtils;
import cn.jalterex.uuspeed.utils.UUUtils;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UUAuthorizeForPCTask extends AsyncTask<UUProfile, Void, Integer> {

    /**
     * Sentinel returned for non-certificate profiles; a server error code of -11 would be reported
     * the same way.
     */
    private static final int ILLEGALFORMATEXCEPTION = -11;
    /**
     * The server's error value that means the authorization succeeded.
     */
    private static final int RESPONSE_SUCCESS = 0;

    private String clientID;

    private UULicense<String> mUULicense;

    private Context context;

    public UUAuthorizeForPCTask(UULicense uuLicense, Context context,String id) {
        this.mUULicense = uuLicense;
        this.context = context;
        this.clientID = id;
    }

    @Override
    protected Integer doInBackground(UUProfile... params) {
        // Stays null unless a 200 response body is parsed, which onPostExecute reports as "http
        // exception".
        Integer httpCode = null;

        try {
            UUProfile profile = params[0];
            if(!profile.isCertificate()){
                return ILLEGALFORMATEXCEPTION;
            }
            OkHttpClient client = UUUtils.getSafeOkHttpClient(UUManager.getInstance().getTrustManagerFactory(), UUManager.getInstance().getKeyManagerFactory(), new UUCookieManager(context));
            Request request = new Request.Builder().url(UUStaticUrlUtils.constructAuthorizeForPCUrl(profile.getServer(), clientID)).get().build();

            Response response = client.newCall(request).execute();
            String result = null;
            if (response.code() == 200) {
                result = response.body().string();
            } else {
                // Non-200 bodies are closed to free the connection, and result stays null.
                response.body().close();
            }
            if (result != null) {
                Gson gson = new Gson();
                UUBaseResponse baseResponse = gson.fromJson(result, UUBaseResponse.class);
                httpCode = baseResponse.getError();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpCode;
    }

    @Override
    protected void onPostExecute(Integer data) {
        if(data == null){
            mUULicense.error("http exception",new NullPointerException());
        }else {
            if(ILLEGALFORMATEXCEPTION == data){
                mUULicense.error("ILLEGALFORMATEXCEPTION", new Exception(ILLEGALFORMATEXCEPTION+""));
            }else if (RESPONSE_SUCCESS == data) {
                // The success payload is the text "0".
                mUULicense.success(data+"");
            } else {
                // Any other server code, for example 3, is reported as error("3", new
                // Exception("3")).
                mUULicense.error(data+"", new Exception(data+""));
            }

        }
    }
}
