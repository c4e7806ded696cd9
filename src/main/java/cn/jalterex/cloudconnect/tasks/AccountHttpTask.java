/*
 * POSTs a JSON string to a URL on a background thread with OkHttp and hands the raw response text
 * to an HttpInteface on the main thread. Call addRequest before execute and pass the URL as the
 * first parameter; the body is "" if addRequest is never called.
 */
package cn.jalterex.cloudconnect.tasks;

import android.os.AsyncTask;

import cn.jalterex.cloudconnect.inteface.HttpInteface;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AccountHttpTask extends AsyncTask<String, Void, String> {
    private HttpInteface<String> listener;
    private String request = "";

    public AccountHttpTask(HttpInteface<String> listener) {
        this.listener = listener;
    }

    /**
     * Returns this so it can be chained straight into execute; doInBackground reads the value set
     * here.
     */
    public AccountHttpTask addRequest(String request) {
        this.request = request;
        return this;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            String url = params[0];
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), request);
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .addHeader("Charset", "utf-8")
                    .build();
            OkHttpClient client = new OkHttpClient();
            Response response = client.newCall(request).execute();
            // Only status 200 yields body text. Any other status closes the body and ends in null,
            // as does any exception.
            if (response.code() == 200) {
                result = response.body().string();
            } else {
                response.body().close();
            }
            if (result == null) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // null stands for every kind of failure, so error receives null. success receives the
        // unparsed body string.
        if (s == null) {
            listener.error(s);
        } else {
            listener.success(s);
        }
    }

}
