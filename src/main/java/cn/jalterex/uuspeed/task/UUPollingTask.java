/*
 * Tries one relay host: start builds a new UUConnection, gets an SSL socket for the ip and starts
 * the handshake. Success is reported through a listener once the handshake completes. Error is
 * reported if getting the socket or starting the handshake throws.
 */
package cn.jalterex.uuspeed.task;

import cn.jalterex.uuspeed.manager.UUTaskLicense;
import cn.jalterex.uuspeed.service.UUConnection;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSocket;

public class UUPollingTask {
    boolean isCheck;
    private boolean isCertificate;
    private UUConnection connection;
    private String ip;
    UUTaskLicense<UUConnection> uuLicense;

    public UUPollingTask(UUTaskLicense<UUConnection> license, boolean isCheck, String ip, boolean isCertificate){
        this.uuLicense = license;
        this.isCheck = isCheck;
        this.ip = ip;
        this.isCertificate = isCertificate;
    }


    public void start(){

        this.connection = new UUConnection(isCertificate);


        try {

            SSLSocket socket = connection.getSocket(ip);
            // The listener is registered before startHandshake so that a completed handshake is
            // not missed; success comes from the listener rather than from startHandshake
            // returning.
            socket.addHandshakeCompletedListener(new HandshakeCompletedListener() {
                @Override
                public void handshakeCompleted(HandshakeCompletedEvent handshakeCompletedEvent) {
                    uuLicense.success(connection);
                }
            });
            socket.startHandshake();
        }catch (Exception e){
            // The caught exception is not passed on; callers receive a new Exception with the
            // message "hand shake failed" and the connection built above.
            uuLicense.error(connection, new Exception("hand shake failed"));
        }

    }

}
