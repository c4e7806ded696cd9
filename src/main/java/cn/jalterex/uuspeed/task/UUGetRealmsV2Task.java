/*
 * Fetches the realm list as JSON from the V2 realm URL and turns it into UURealm objects marked as
 * V2, each with its value set to its name. When no body is obtained, because of a non-200 status
 * or an exception, onPostExecute starts UUGetRealmsTask for the same server with the same license.
 * The caller then receives either result through one callback.
 */
package cn.jalterex.uuspeed.task;

import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.jalterex.uuspeed.bean.UUGetRealmResponse;
import cn.jalterex.uuspeed.bean.UURealm;
import cn.jalterex.uuspeed.manager.UULicense;
import cn.jalterex.uuspeed.utils.UUStaticUrlUtils;
import cn.jalterex.uuspeed.utils.UUUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UUGetRealmsV2Task extends AsyncTask<String, Void, String> {
    /**
     * Saved in doInBackground so that onPostExecute can pass it to the fallback task.
     */
    private String server;
    UULicense<List> mUULicense;
    public UUGetRealmsV2Task(UULicense uuLicense){
        this.mUULicense = uuLicense;
    }

    @Override
    protected String doInBackground(@Nullable String[] params) {

        String response = null;

        try{
            String server = params[0];
            this.server = server;

            OkHttpClient client = UUUtils.getUnsafeOkHttpClient();

            Request request = new Request.Builder()
                    .url(UUStaticUrlUtils.constructRealmUrlV2(server))
                    .get()
                    .addHeader("Charset", "utf-8")
                    .build();

            Response responseBody = client.newCall(request).execute();
            Log.e("code", responseBody.code() + "");
            Log.e("code", request.url() + "");
            // Only a 200 body is kept; other statuses close the response and return null, which
            // starts the fallback.
            if(responseBody.code() == 200){
                response = responseBody.body().string();
            }else{
                responseBody.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return response;
    }

    @Override
    protected void onPostExecute(String data) {
        if(data == null){
            // fall back to the old realm list
            new UUGetRealmsTask(mUULicense).execute(server);
            return;
        }else{
            try{
                Gson gson = new Gson();
                UUGetRealmResponse realmResponse = gson.fromJson(data, UUGetRealmResponse.class);
                List<UURealm> realmList = new ArrayList<>();
                for (UURealm realm : realmResponse.getRealms()) {
                    realm.setV2(true);
                    // Name is copied into value so V2 realms fill the same field that XML realms
                    // fill from their "value" attribute.
                    realm.setValue(realm.getName());
                    realmList.add(realm);
                }
                mUULicense.success(realmList);
            }catch (Exception e){
                // A JSON parse failure, or any exception while building the list, reports an error
                // with an empty list instead of falling back.
                mUULicense.error(new ArrayList<>(), e);
            }
        }
    }
}
