/*
 * Asks a server, over an SM2 TLS connection on port 443, whether this device is accepted for the
 * profile's realm, and passes the answer to a UULicense as a Boolean. The request body carries the
 * realm, u_id and p_id set to "none", and the device's hardware serial. The result is true only
 * when the reply text parses as the integer 1. Every other outcome yields false, including a
 * failed handshake, a non-numeric reply or an exception.
 */
package cn.jalterex.uuspeed.task.sm2;

import android.content.Context;
import android.os.AsyncTask;

import cn.jalterex.uuspeed.bean.SM2Profile;
import cn.jalterex.uuspeed.manager.UULicense;
import cn.jalterex.uuspeed.utils.UUDeviceId;
import cn.jalterex.uuspeed.utils.UUStaticUrlUtils;
import cn.jalterex.uuspeed.utils.UUUrlUtils;

public class SM2CheckUserTask extends AsyncTask<SM2Profile, Void, Boolean> {

    private UULicense<Boolean> mUULicense;
    private Context context;

    public SM2CheckUserTask(UULicense mUULicense, Context context) {
        this.mUULicense = mUULicense;
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(final SM2Profile... params) {
        try {
            SM2Profile uuProfile = params[0];
            final String ip = UUUrlUtils.getIpFromUrl(uuProfile.getServer());
            String path = UUStaticUrlUtils.getSM2CheckUserUrl();
            SM2Connection connection = new SM2Connection(ip, 443);
            connection.getSslSocket().setRecvTimeout(30000);
            connection.getSslSocket().setSendTimeout(30000);

            UUDeviceId uuDeviceId = new UUDeviceId(context);
            // For a realm "r1" the body reads "r_id=r1&u_id=none&p_id=none&mac=" followed by the
            // value of getHardwareCodeSN.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("r_id=");
            stringBuilder.append(uuProfile.getRealm());
            stringBuilder.append("&u_id=none&p_id=none&mac=");
            stringBuilder.append(uuDeviceId.getHardwareCodeSN());
            String body = stringBuilder.toString();

            try {
                if (connection.handShake()) {
                    String result = connection.checkUser(path, uuProfile.getServer(), body);
                    // A reply such as "0" or "2" falls through to false, and non-numeric text
                    // throws NumberFormatException, which is caught below and also gives false.
                    int validate = Integer.parseInt(result);

                    if (validate == 1) {
                        return true;
                    }
                }
            } finally {
                // The connection is released once the handshake has been tried, whether the check
                // returns true, falls through or throws.
                connection.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean data) {
        // The callback is always success, so false covers both a refusal and a failure, and
        // callers cannot tell them apart.
        mUULicense.success(data);
    }
}
