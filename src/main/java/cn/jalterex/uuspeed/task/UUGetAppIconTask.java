/*
 * Fetches an application icon as raw bytes over an SM2Connection to port 443, with the host taken
 * from the given URL and the rest of the URL sent as the path. The bytes go to the license's
 * success callback; if the handshake fails or anything throws, null is returned and the error
 * callback fires instead.
 */
package cn.jalterex.uuspeed.task;

import android.os.AsyncTask;

import cn.jalterex.uuspeed.manager.UULicense;
import cn.jalterex.uuspeed.task.sm2.SM2Connection;
import cn.jalterex.uuspeed.utils.UUUrlUtils;

public class UUGetAppIconTask extends AsyncTask<String, Void, byte[]> {
    private UULicense<byte[]> mUULicense;
    private String server;
    public UUGetAppIconTask(UULicense uuLicense){
        this.mUULicense = uuLicense;
    }

    @Override
    protected byte[] doInBackground(String[] params) {
        byte[] result = null;
        try{
            String ip = UUUrlUtils.getIpFromUrl(params[0]);
            server = params[0].replace("https://" + ip, "");

            SM2Connection connection = new SM2Connection(ip, 443, 1);
            connection.getSslSocket().setRecvTimeout(30000);
            connection.getSslSocket().setSendTimeout(30000);
            try{
                if(connection.handShake()){
                    result = connection.getAppIcon(server, ip);
                }
            }finally{
                // Release runs in finally, so the connection is freed whether or not the handshake
                // or the icon read succeeds.
                connection.release();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(byte[] data) {
        if(data == null){
            mUULicense.error(null, new NullPointerException());
        }else{
            mUULicense.success(data);
        }
    }
}
