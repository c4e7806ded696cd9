/*
 * Loads the realm list from an SM2 server. doInBackground connects to the host of the given URL on
 * port 443, handshakes and fetches the raw realm response with getRealms. onPostExecute parses
 * that response with Gson on the UI thread, marks each realm as V2, copies its name into its value
 * and passes the list to success. A missing response is reported as an error with a null payload,
 * and a parse failure as an error with an empty list.
 */
package cn.jalterex.uuspeed.task;

import android.os.AsyncTask;
import android.support.annotation.Nullable;

import cn.jalterex.uuspeed.bean.UUGetRealmResponse;
import cn.jalterex.uuspeed.bean.UURealm;
import cn.jalterex.uuspeed.manager.UULicense;
import cn.jalterex.uuspeed.task.sm2.SM2Connection;
import cn.jalterex.uuspeed.utils.UUStaticUrlUtils;
import cn.jalterex.uuspeed.utils.UUUrlUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * get state/realms
 */
public class GMGetRealmsTask extends AsyncTask<String,Void,String> {

    /**
     * Host extracted from params[0]; it is stored as a field but read only inside doInBackground.
     */
    private String server;
    UULicense<List> mUULicense;

    public GMGetRealmsTask(UULicense uuLicense) {
        this.mUULicense = uuLicense;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(@Nullable String... params) {

        SM2Connection sm2Connection = null;
        try {
            // params[0] must be the server URL: only its host is used for the socket, while the
            // full URL is passed to getRealms.
            server = UUUrlUtils.getIpFromUrl(params[0]);
            String uri = UUStaticUrlUtils.getSM2GetRealmUrl();
            sm2Connection = new SM2Connection(server,443,1);
            sm2Connection.getSslSocket().setRecvTimeout(30000);
            sm2Connection.getSslSocket().setSendTimeout(30000);
            // A failed handshake falls through to the final return of null, which onPostExecute
            // reports as an error.
            if (sm2Connection.handShake()){
                String responseData = sm2Connection.getRealms(params[0],uri);
                return responseData;
            }
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            if (sm2Connection != null) {
                try {
                    sm2Connection.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String data) {
        if (data == null) {
            mUULicense.error(null, new NullPointerException());
        }else {
            try {
                Gson gson = new Gson();
                UUGetRealmResponse response = gson.fromJson(data,UUGetRealmResponse.class);
                List<UURealm> realms = new ArrayList<>();
                // Any exception while parsing or walking the realms is caught below and reported
                // with an empty list instead of a partial one.
                for (UURealm realm : response.getRealms()) {
                    realm.setV2(true);
                    // The value is set to mirror the name, so every realm from this path carries
                    // its name in both fields.
                    realm.setValue(realm.getName());
                    realms.add(realm);
                }
                mUULicense.success(realms);
            } catch (Exception e) {
                mUULicense.error(new ArrayList<>(),e);
            }
        }
    }
}
