/*
 * Requests the server's realm list as XML and extracts the elements named "realm" with
 * UUUtils.pareseXML on a background thread. On the main thread, each element's "value" attribute
 * becomes a UURealm. A null node list, caused by a non-200 status or a network or parse error,
 * becomes an error callback. Otherwise the list, possibly empty, goes to success.
 */
package cn.jalterex.uuspeed.task;

import android.os.AsyncTask;
import android.support.annotation.Nullable;

import cn.jalterex.uuspeed.bean.UURealm;
import cn.jalterex.uuspeed.manager.UULicense;
import cn.jalterex.uuspeed.utils.UUStaticUrlUtils;
import cn.jalterex.uuspeed.utils.UUUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UUGetRealmsTask extends AsyncTask<String, Void, NodeList> {
    UULicense<List> mUULicense;

    private static final String VALUE = "value";
    private static final String REALM = "realm";

    public UUGetRealmsTask(UULicense uuLicense){
        this.mUULicense = uuLicense;
    }



    @Override
    protected NodeList doInBackground(@Nullable String[] params) {
        NodeList nodeList = null;
        try{
            String server = params[0];
            String url = UUStaticUrlUtils.constructRealmUrl(server);
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .addHeader("Charset", "utf-8")
                    .build();


            OkHttpClient client = UUUtils.getUnsafeOkHttpClient();
            Response response = client.newCall(request).execute();
            // The stream is parsed inside the try, so the response is closed in finally only after
            // parsing; closing it first would close the body stream being read.
            try {
                InputStream responseString = null;

                if(response.code() == 200){
                    responseString = response.body().byteStream();
                }
                if(responseString != null){
                    nodeList = UUUtils.pareseXML(responseString, REALM);
                }
            } finally {
                response.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return nodeList;
    }

    @Override
    protected void onPostExecute(NodeList nodeList) {
        if(nodeList == null){
            mUULicense.error(null, new NullPointerException());
        }else{
            List<UURealm> realmList = new ArrayList<>();
            for(int i = 0 ; i < nodeList.getLength() ; i++){
                Element node = (Element) nodeList.item(i);
                // DOM getAttribute returns an empty string when "value" is absent, so such a realm
                // gets an empty value rather than null.
                UURealm realm = new UURealm(node.getAttribute(VALUE));
                realmList.add(realm);
            }
            mUULicense.success(realmList);
        }
    }
}
