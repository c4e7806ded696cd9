/*
 * Sends a password-change request, serialized by Gson as JSON, to the server's password URL and
 * parses the JSON reply into a UUMotifyPasswordResponse. onPostExecute routes the result three
 * ways. Error code 0 goes to success. Any other code goes to error with the response and a plain
 * Exception. A missing response, from a non-200 status or any exception, goes to error with null
 * and a NetworkErrorException.
 */
package cn.jalterex.uuspeed.task;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import cn.jalterex.uuspeed.bean.UUMotifyPasswordRequest;
import cn.jalterex.uuspeed.bean.UUMotifyPasswordResponse;
import cn.jalterex.uuspeed.manager.UULicense;
import cn.jalterex.uuspeed.utils.UUStaticUrlUtils;
import cn.jalterex.uuspeed.utils.UUUtils;

import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UUMotifyPasswordTask extends AsyncTask<String, Void, UUMotifyPasswordResponse> {

    /**
     * Request body object fixed at construction; the server address comes from the first argument
     * passed to execute.
     */
    private UUMotifyPasswordRequest request;
    private UULicense<UUMotifyPasswordResponse> mUULicense;
    private Context context;
    public UUMotifyPasswordTask(UULicense<UUMotifyPasswordResponse> uuLicense, UUMotifyPasswordRequest request, Context context){
        this.mUULicense = uuLicense;
        this.request = request;
        this.context = context;
    }

    @Override
    protected UUMotifyPasswordResponse doInBackground(@NonNull String[] params) {
        UUMotifyPasswordResponse response = null;

        try{
            String server = params[0];
            String url = UUStaticUrlUtils.constructMotifyPasswordUrl(server);
            Gson gson = new Gson();
            RequestBody body = RequestBody.create(MediaType.parse("application/json"),  gson.toJson(request, UUMotifyPasswordRequest.class));
            Request httpRequest = new Request.Builder()
                    .url(url)
                    .post(body)
                    .addHeader("Charset", "utf-8")
                    .build();

            Response httpResponse = UUUtils.getUnsafeOkHttpClient().newCall(httpRequest).execute();
            String responseString = null;
            // Non-200 responses are closed and leave responseString null, so the task ends with a
            // null result.
            if (httpResponse.code() == 200) {
                responseString = httpResponse.body().string();
            } else {
                httpResponse.close();
            }
            if(responseString != null){
                response = gson.fromJson(responseString, UUMotifyPasswordResponse.class);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return response;
    }

    @Override
    protected void onPostExecute(UUMotifyPasswordResponse data) {
        if(data != null){
            if(data.getError() == 0){
                mUULicense.success(data);
            }else{
                mUULicense.error(data, new Exception());
            }
        }else{
            // data is null on this path, so the error callback gets no response object.
            mUULicense.error(data, new NetworkErrorException());
        }
    }
}
