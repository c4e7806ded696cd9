/*
 * Checks whether a server answers as expected. It builds a probe URL from the given server with
 * UUUtils.checkRelayIsAlive, runs a GET, and reports success only when a 200 response body
 * contains "oemconfig".
 */
package cn.jalterex.cloudconnect.tasks;

import android.os.AsyncTask;

import cn.jalterex.cloudconnect.inteface.HttpInteface;
import cn.jalterex.cloudconnect.tools.UUUtils;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CheckServerTask extends AsyncTask<String, Void, Boolean> {
    private HttpInteface<Boolean> inteface;

    public CheckServerTask(HttpInteface<Boolean> inteface) {
        this.inteface = inteface;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        String server = params[0];
        String url = UUUtils.checkRelayIsAlive(server);
        Request request = new Request.Builder()
                .url(url)
                .get()
                .addHeader("Charset", "utf-8")
                .build();
        OkHttpClient client = new OkHttpClient();
        try {
            Response response = client.newCall(request).execute();
            String result = null;
            // Example: status 200 with "oemconfig" in the body gives true; status 200 without it,
            // or status 404, gives false.
            if (response.code() == 200) {
                result = response.body().string();
            } else {
                response.close();
            }
            if (result == null) {
                return false;
            } else if (result.contains("oemconfig")) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // Each handled path in doInBackground returns true or false rather than null, so unboxing
        // here works. error always receives false.
        if (aBoolean) {
            inteface.success(true);
        } else {
            inteface.error(false);
        }
    }
}
