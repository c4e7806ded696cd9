/*
 * Posts a profile's realm, username, password and device hardware code to the server's check-user
 * URL on a background thread. It parses the reply body as an integer result code and stores the
 * reply's session cookie through UUCookieManager, where later requests such as the app list look
 * it up. Certificate profiles skip the request and yield 0. The integer goes to the license's
 * success callback on the main thread; it is 0 after any exception or non-200 status.
 */
package cn.jalterex.uuspeed.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cn.jalterex.uuspeed.bean.UUProfile;
import cn.jalterex.uuspeed.manager.UUCookieManager;
import cn.jalterex.uuspeed.manager.UULicense;
import cn.jalterex.uuspeed.utils.UUDeviceId;
import cn.jalterex.uuspeed.utils.UUStaticUrlUtils;
import cn.jalterex.uuspeed.utils.UUUtils;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UUCheckUserTask extends AsyncTask<UUProfile, Void, Integer> {

    /**
     * Single-bit flags that callers combine into realmFlags; only REALM_CDPW is tested in this
     * class.
     */
    private static final int REALM_PKI = 1<<0;
    private static final int REALM_USERNAME = 1<<1;
    private static final int REALM_SSO = 1<<2;
    private static final int REALM_CCC = 1<<3;
    private static final int REALM_CDPW = 1<<4;
    private static final int REALM_CLD = 1<<5;
    private static final int REALM_CVCD = 1<<6;
    private static final int REALM_MACS = 1<<7;

    private UULicense<Integer> mUULicense;
    private Context context;
    /**
     * Bit set of REALM_* flags; when the REALM_CDPW bit is set, the whole value is also sent to
     * the server as a realm_flags cookie.
     */
    private int realmFlags;

    public UUCheckUserTask(UULicense uuLicense, Context context, int realmFlags){
        this.mUULicense = uuLicense;
        this.context = context;
        this.realmFlags = realmFlags;
    }


    @Override
    protected Integer doInBackground(UUProfile... params) {
        int resultCode = 0;
        try{

            UUProfile uuProfile = params[0];
            if(uuProfile.isCertificate()){
                resultCode=0;
            }else {
                UUDeviceId deviceId = new UUDeviceId(context);
                // Fields are joined as key=value pairs separated by '&' and sent below with media
                // type "text".
                String body = "r_id=" + uuProfile.getRealm() + "&u_id=" + uuProfile.getUser().getUsername() + "&p_id=" + uuProfile.getUser().getPassword() + "&mac=" + deviceId.getHardwareCodeSN();

                RequestBody requestBody = RequestBody.create(MediaType.parse("text"), body);
                String url = UUStaticUrlUtils.constructCheckUserUrl(uuProfile.getServer());

                Request request;

                // Masking isolates one bit: realmFlags 0x11 & 0x10 == 0x10 adds the cookie, while
                // 0x01 & 0x10 == 0 does not.
                if((realmFlags & REALM_CDPW) == REALM_CDPW){
                    request = new Request.Builder()
                            .url(url)
                            .post(requestBody)
                            .addHeader("Charset", "utf-8")
                            .addHeader("cookie", "realm_flags=" + realmFlags)
                            .build();
                }else {
                    request = new Request.Builder()
                            .url(url)
                            .post(requestBody)
                            .addHeader("Charset", "utf-8")
                            .build();

                }


                OkHttpClient client = UUUtils.getUnsafeOkHttpClient();

                Response response = client.newCall(request).execute();

                String responseString = null;

                if(response.code() == 200){
                    responseString = response.body().string();
                }else {
                    // Non-200 replies are closed here and leave responseString null, so resultCode
                    // stays 0.
                    response.close();
                }
                if (responseString != null) {
                    // A non-numeric body throws NumberFormatException, which is caught below;
                    // resultCode then stays 0 and no cookie is saved.
                    resultCode = Integer.parseInt(responseString);
                    UUCookieManager uuCookieManager = new UUCookieManager(context);
                    HttpUrl httpUrl = HttpUrl.parse(url);
                    List<Cookie> cookieList = uuCookieManager.loadForRequest(httpUrl);
                    // The set-cookie header of this reply is appended to the cookies already
                    // stored for the URL, and the combined list is saved. UUGetAppsTask later
                    // reads the UUDSESSID cookie from this same URL.
                    cookieList.add(UUCookieManager.parse(httpUrl, response.header("set-cookie")));
                    Log.d("checkSession", "check user, SET session");
                    uuCookieManager.saveFromResponse(httpUrl, cookieList);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return resultCode;
    }

    @Override
    protected void onPostExecute(Integer data) {
        // Runs on the main thread; data is never null because doInBackground always returns an
        // int.
        mUULicense.success(data);
    }
}
