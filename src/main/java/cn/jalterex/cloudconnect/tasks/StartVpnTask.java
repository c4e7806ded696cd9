/*
 * Polls the UUManager status in the background until it is no longer stopping, then calls finish
 * on the given FragmentRefreshInterface on the main thread. CLOSED, STARTING and RUNNING end the
 * wait at once, while STOPING sleeps one second and checks again.
 */
package cn.jalterex.cloudconnect.tasks;

import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.jalterex.cloudconnect.inteface.FragmentRefreshInterface;
import cn.jalterex.uuspeed.manager.UUManager;

public class StartVpnTask extends AsyncTask<Nullable, Void, Boolean> {
    private static String TAG = "StartVpnTask";
    private FragmentRefreshInterface baseInterface;

    public StartVpnTask(FragmentRefreshInterface baseInterface) {
        this.baseInterface = baseInterface;
    }

    @Override
    protected Boolean doInBackground(Nullable... params) {
        boolean iscan = false;
        // A status string other than the four checked below makes the loop go round again without
        // sleeping.
        while (!iscan) {
            if (UUManager.getInstance().getStatus().getStatus().equals("CLOSED")) {
                Log.e(TAG, "vpn is closed");
                iscan = true;
            } else if (UUManager.getInstance().getStatus().getStatus().equals("STARTING")) {
                Log.e(TAG, "vpn is startting");
                iscan = true;
            } else if (UUManager.getInstance().getStatus().getStatus().equals("STOPING")) {
                try {
                    // Waits one second between polls while the status is STOPING.
                    Thread.sleep(1 * 1000);
                    Log.e(TAG, "sleep thread");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else if (UUManager.getInstance().getStatus().getStatus().equals("RUNNING")) {
                Log.e(TAG, "vpn is running");
                iscan = true;
            }
        }
        // The result is always true, and onPostExecute ignores it.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        baseInterface.finish();
    }
}
