/*
 * Sends a stored payload as an application/xml POST to the URL passed as the first execute
 * parameter, then hands the response body to an SMSCallBack on the main thread. The payload comes
 * from the constructor or from addRequest, and it must be set before execute because
 * doInBackground reads it.
 */
package cn.jalterex.cloudconnect.tasks;

import android.os.AsyncTask;

import cn.jalterex.cloudconnect.inteface.SMSCallBack;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SMSHttpTask extends AsyncTask<String, Void, String> {
    private String request = "";
    private SMSCallBack<String> smsCallBack;

    public SMSHttpTask(String request, SMSCallBack<String> smsCallBack) {
        this.request = request;
        this.smsCallBack = smsCallBack;
    }

    /**
     * Replaces the payload and returns this task, so the call can be chained straight into
     * execute.
     */
    public SMSHttpTask addRequest(String request)
    {
        this.request = request;
        return this;
    }

    @Override
    protected String doInBackground(String[] params) {
        String result = null;
        try {
            String url =  params[0];
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/xml"), this.request);
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .addHeader("Charset", "utf-8")
                    .build();
            OkHttpClient okHttpClient = new OkHttpClient();
            Response response = okHttpClient.newCall(request).execute();
            // The body is closed in finally whether or not the status was 200, after string() has
            // read it.
            try {
                result = response.code() == 200 ? response.body().string() : null;
            } finally {
                response.body().close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Null covers both non-200 statuses and exceptions, and error receives that null value.
        if (s == null) {
            this.smsCallBack.error(s);
        } else {
            this.smsCallBack.success(s);
        }
    }
}
