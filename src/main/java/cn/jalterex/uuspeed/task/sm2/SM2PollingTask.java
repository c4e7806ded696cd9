/*
 * Probes one host with an SM2Connection on port 443 and reports the outcome through a
 * UUTaskLicense. start and run perform the same steps: they create the connection with 1-second
 * read and write timeouts, handshake, then call success with the open connection or call error
 * with it on failure or exception. start runs the probe on the caller's thread, while run lets the
 * same object serve as a Thread or executor task.
 */
package cn.jalterex.uuspeed.task.sm2;

import android.util.Log;

import cn.jalterex.uuspeed.manager.UUTaskLicense;

public class SM2PollingTask implements Runnable {
    private static String TAG = "SM2PollingTask";
    private String ip;
    private int port=443;
    /**
     * Replaced on each start or run, so one instance keeps only its latest connection.
     */
    private SM2Connection connection;
    UUTaskLicense<SM2Connection> uuLicense;
    boolean isCheck;
    boolean sm2;

    public SM2PollingTask(UUTaskLicense<SM2Connection> uuLicense,boolean isCheck, final String ip, boolean isSM2){
        this.uuLicense=uuLicense;
        this.isCheck = isCheck;
        this.ip = ip;
        this.sm2=isSM2;
    }

    public void start(){

        connection = new SM2Connection(ip, port,sm2);
        Log.d(TAG,"start polling ip = "+ip);
        // The short timeouts keep an unreachable host from holding a probe thread for long.
        connection.getSslSocket().setRecvTimeout(1000);
        connection.getSslSocket().setSendTimeout(1000);

        try {
            if (connection.handShake()) {
                Log.d(TAG,"polling handshake success");
                uuLicense.success(connection);
            } else {
                uuLicense.error(connection,new Exception("Could not connect to server"));
            }

        } catch (Exception e) {
            // The thrown exception is discarded, and callers receive a new one whose message is
            // "failed".
            uuLicense.error(connection,new Exception("failed"));
        }

    }

    @Override
    public void run() {
        connection = new SM2Connection(ip, port,sm2);
        Log.d(TAG,"run polling ip = "+ip);
        connection.getSslSocket().setRecvTimeout(1000);
        connection.getSslSocket().setSendTimeout(1000);

        try {
            if (connection.handShake()) {
                Log.d(TAG,"polling handshake success");
                uuLicense.success(connection);
            } else {
                uuLicense.error(connection,new Exception("Could not connect to server"));
            }

        } catch (Exception e) {
            uuLicense.error(connection,new Exception("failed"));
        }
    }
}
