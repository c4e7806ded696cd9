/*
 * Uploads one file as a multipart form POST to the URL given to execute. The reply to a 200 status
 * is parsed into UploadFileResponse, and the result is reported through a UserServiceListener on
 * the main thread.
 */
package cn.jalterex.cloudconnect.tasks;

import android.os.AsyncTask;
import android.util.Log;

import cn.jalterex.cloudconnect.account.UserServiceListener;
import cn.jalterex.cloudconnect.account.bean.UploadFileResponse;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FileUploadTask extends AsyncTask<String, Void, UploadFileResponse> {
    private File file;
    private UserServiceListener listener;

    public FileUploadTask(File file, UserServiceListener listener) {
        this.file = file;
        this.listener = listener;
    }

    @Override
    protected UploadFileResponse doInBackground(String... params) {
        String url = params[0];
        Gson gson = new Gson();
        // The part is labelled image/png whatever the file's real type; the file is read when the
        // request body is written.
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/png"), file);
        MultipartBody mBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("filename", file.getName(), fileBody)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(mBody)
                .addHeader("Charset", "utf-8")
                .build();
        OkHttpClient client = new OkHttpClient();
        try {
            Response response = client.newCall(request).execute();
            String result = null;
            // A non-200 status closes the whole response and leads to null. A JsonParseException
            // or IOException also leads to null.
            if (response.code() == 200) {
                result = response.body().string();
            } else {
                response.close();
            }
            if (result == null) {
                return null;
            } else {
                Log.e("result", result);
                return gson.fromJson(result, UploadFileResponse.class);
            }
        } catch (JsonParseException | IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(UploadFileResponse response) {
        super.onPostExecute(response);
        // A null response or the code "FL" goes to error with that value; every other response
        // goes to success.
        if (response == null || "FL".equals(response.getCode())) {
            listener.error(response);
        } else {
            listener.success(response);
        }
    }
}
