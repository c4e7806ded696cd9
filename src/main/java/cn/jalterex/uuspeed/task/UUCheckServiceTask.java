/*
 * Waits in the background until UUVpnService is no longer running, checking every 500 ms, then
 * reports true to the license. There is no timeout, so the task keeps looping for as long as the
 * service stays running.
 */
package cn.jalterex.uuspeed.task;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import cn.jalterex.uuspeed.manager.UULicense;
import cn.jalterex.uuspeed.service.UUVpnService;
import cn.jalterex.uuspeed.utils.UUUtils;

public class UUCheckServiceTask extends AsyncTask<Nullable, Void, Boolean> {

    private Context context;
    private UULicense<Boolean> mUULicense;

    public UUCheckServiceTask(UULicense uuLicense,Context context) {
        this.mUULicense = uuLicense;
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Nullable[] params) {

        boolean iscan = false;

        // Even after the service is found stopped, the loop sleeps one more 500 ms before exiting,
        // so every run takes at least half a second.
        while(!iscan) {
            boolean isrunning = UUUtils.isServiceRunning(context, UUVpnService.class.getName());
            if (!isrunning) {
                iscan = true;
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return true;

    }

    @Override
    protected void onPostExecute(Boolean data) {

        // Always receives true, because doInBackground has no other return.
        mUULicense.success(data);

    }
}
