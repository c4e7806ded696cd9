/*
 * Asks an SM2 server in the background whether a profile's user may sign in, and gives the answer
 * to the license callback on the UI thread. doInBackground opens an SM2Connection to the server
 * host on port 443 with 30-second send and receive timeouts and performs the handshake. It then
 * posts realm, username, password and the device hardware serial. Only a reply that parses to 1
 * counts as a pass; a failed handshake, a certificate profile, any other reply or any exception
 * gives false.
 */
package cn.jalterex.uuspeed.task;

import android.content.Context;
import android.os.AsyncTask;

import cn.jalterex.uuspeed.bean.SM2Profile;
import cn.jalterex.uuspeed.manager.UULicense;
import cn.jalterex.uuspeed.task.sm2.SM2Connection;
import cn.jalterex.uuspeed.utils.UUDeviceId;
import cn.jalterex.uuspeed.utils.UUStaticUrlUtils;
import cn.jalterex.uuspeed.utils.UUUrlUtils;

/**
 * 国密检验用户权限
 */
public class GMCheckUserTask extends AsyncTask<SM2Profile, Void, Boolean> {

    private UULicense<Boolean> mUULicense;
    private Context context;

    public GMCheckUserTask(UULicense uuLicense,Context context) {
        this.mUULicense = uuLicense;
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(SM2Profile... params) {
        try {
            SM2Profile profile = params[0];
            // Certificate profiles are not checked here; they get false without any connection
            // being opened.
            if (profile.isCertificate()){
                return false;
            }
            String sm2ip = UUUrlUtils.getIpFromUrl(profile.getServer());
            String uri = UUStaticUrlUtils.getSM2CheckUserUrl();
            SM2Connection sm2Connection = new SM2Connection(sm2ip,443,1);
            // The inner finally releases the connection on every path once it exists, including
            // the early return of true.
            try {
            sm2Connection.getSslSocket().setRecvTimeout(30000);
            sm2Connection.getSslSocket().setSendTimeout(30000);
            UUDeviceId id = new UUDeviceId(context);
            String postData = "r_id=" +profile.getRealm() + "&u_id=" + profile.getUser().getUsername() + "&p_id=" + profile.getUser().getPassword() + "&mac=" + id.getHardwareCodeSN();
            if (sm2Connection.handShake()) {
                String result = sm2Connection.checkUser(uri, profile.getServer(), postData);
                // A non-numeric reply throws NumberFormatException, which the outer catch turns
                // into false; for example "1" passes while "0" or "2" fall through to false.
                int i = Integer.parseInt(result);
                if(i == 1){
                    // 校验通过
                    return true;
                }
            }
            } finally {
                sm2Connection.release();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean s) {
        // Always receives true or false, never null, because every path of doInBackground returns
        // a Boolean.
        mUULicense.success(s);
    }
}
