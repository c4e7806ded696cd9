/*
 * Fetches the realm list from a profile's server and delivers it to a UULicense. The background
 * step does only network work: it connects with SM2Connection on port 443, handshakes and returns
 * the raw realm response or null. Parsing happens in onPostExecute on the main thread, where each
 * realm is marked V2 and has its value set to its name.
 */
package cn.jalterex.uuspeed.task.sm2;

import android.os.AsyncTask;
import android.support.annotation.Nullable;

import cn.jalterex.uuspeed.bean.SM2Profile;
import cn.jalterex.uuspeed.bean.UUGetRealmResponse;
import cn.jalterex.uuspeed.bean.UURealm;
import cn.jalterex.uuspeed.manager.UULicense;
import cn.jalterex.uuspeed.utils.UUStaticUrlUtils;
import cn.jalterex.uuspeed.utils.UUUrlUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class SM2GetRealmsTask extends AsyncTask<SM2Profile, Void, String> {

    UULicense<List> mUULicense;

    private String server;

    public SM2GetRealmsTask(UULicense uuLicense){
        this.mUULicense=uuLicense;
    }

    @Override
    protected String doInBackground(@Nullable SM2Profile... params) {
        // This stays null if the handshake fails or any exception is thrown, because the catch
        // only prints.
        String data=null;
        try {
            SM2Profile uuProfile = params[0];
            server = UUUrlUtils.getIpFromUrl(uuProfile.getServer());
            String url = UUStaticUrlUtils.getSM2GetRealmUrl();

            SM2Connection connection = new SM2Connection(server, 443);
            try {
                //设置 socket 读写超时时间
                connection.getSslSocket().setRecvTimeout(30*1000);
                connection.getSslSocket().setSendTimeout(30*1000);
                if (!connection.handShake()) {
                    return null;
                }
                data = connection.getRealms(server, url);
            } finally {
                // This also runs on the early return after a failed handshake.
                connection.release();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return data;
    }

    @Override
    protected void onPostExecute(String s) {

        if(s==null){
            mUULicense.error(null,new NullPointerException());
        }else {
            try {
                Gson gson = new Gson();
                UUGetRealmResponse resp = gson.fromJson(s, UUGetRealmResponse.class);
                List<UURealm> data = new ArrayList<>();
                for (UURealm realm : resp.getRealms()) {
                    realm.setV2(true);
                    realm.setValue(realm.getName());
                    data.add(realm);
                }
                mUULicense.success(data);
            }catch (Exception e){
                // A parse failure reports an empty list together with the exception, whereas a
                // null response reports null.
                mUULicense.error(new ArrayList<UURealm>(),e);
            }

        }

    }

}
