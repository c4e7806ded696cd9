/*
 * Wraps a native SSL client connection. connect() opens a TCP descriptor and then runs the
 * handshake; read, write, pending checks, renegotiation and error lookups go straight to native
 * methods. The connection state is the fd and sslPtr fields, which shutdown() and reset() return
 * to -1 and 0; finalization shuts down a connection still open. The context handle and verify
 * modes are copied from the SSLContext at construction, and the certificate, timeout and listener
 * fields are only stored here.
 */
package com.jalterex.ssl.net;

import com.jalterex.ssl.cert.Certificate;
import com.jalterex.ssl.cert.CertificateOperateImp;
import com.jalterex.ssl.listener.SSLVerifyListener;

import java.io.InputStream;

public class SSLSocket {

    /**
     * 0 stands for no timeout; both send and receive timeouts start with it.
     */
    private static final int    TIMEOUT_INFINITE                = 0;

    /**
     * Used by the one-argument constructor when the caller gives no extension.
     */
    private static final String DEFAULT_MUTUAL_SSL_EXTENSION    = "mse://www.vendor.example";

    // The extension for SSL mutual certification
    private String                  mutualSSLExtension;

    /** File descriptor of this socket **/
    private int                     fd;

    // SSL pointer, returned by native code
    private long                    sslPtr;

    // SSLContext pointer
    private long                    sslContextPtr;

    // SSLContext
    private SSLContext              context;

    // The certificate for client certificate-request response
    private Certificate             signCertificate;

    // The certificate for client certificate-request response
    private Certificate             encryptCertificate;

    // Certificate operations implementation
    private CertificateOperateImp   certificateOperateImp;

    // Send timeout
    private int                     sendTimeout;

    // Receive timeout
    private int                     recvTimeout;

    // Verify modes
    private int                     verifyModes;

    // the customized listener to do detailed jobs about certification checking
    private SSLVerifyListener       verifyListener;

    /**
     * Created on first getInputStream() call and reused afterwards.
     */
    private InputStream             is;


    /**
     * The context handle is read now, so an SSLContext not yet created leaves sslContextPtr at 0
     * for the life of this socket.
     */
    public SSLSocket(SSLContext context, String mutualSSLExtension) {
        this.context = context;
        this.mutualSSLExtension = mutualSSLExtension;
        this.sslPtr = 0;
        this.fd = -1;
        this.sslContextPtr = context.getSslContextPtr();
        this.verifyModes = context.getVerifyModes();
        this.signCertificate = null;
        this.encryptCertificate = null;
        this.verifyListener = null;
        this.sendTimeout = SSLSocket.TIMEOUT_INFINITE;
        this.recvTimeout = SSLSocket.TIMEOUT_INFINITE;
    }

    public SSLSocket(SSLContext context) {
        this(context, SSLSocket.DEFAULT_MUTUAL_SSL_EXTENSION);
    }

    public String getMutualSSLExtension() {
        return this.mutualSSLExtension;
    }

    public void setMutualSSLExtension(String mutualSSLExtension) {
        this.mutualSSLExtension = mutualSSLExtension;
    }

    public int getVerifyModes() {
        return this.verifyModes;
    }

    public void setVerifyModes(int verifyModes) {

        this.verifyModes = verifyModes;
    }

    public Certificate getSignCertificate() {
        return this.signCertificate;
    }

    public void setSignCertificate(Certificate certificate) {
        this.signCertificate = certificate;
    }

    public Certificate getEncryptCertificate() {
        return this.encryptCertificate;
    }

    public void setEncryptCertificate(Certificate certificate) {
        this.encryptCertificate = certificate;
    }

    public void setCertificateOperateImp(CertificateOperateImp imp) {
        this.certificateOperateImp = imp;
    }

    //
    // Timeout setting
    //

    public void setRecvTimeout(int recvTimeout) {
        this.recvTimeout = recvTimeout;
    }

    public void setSendTimeout(int sendTimeout) {
        this.sendTimeout = sendTimeout;
    }

    //
    // Customized Verify Listener
    //
    public SSLVerifyListener getVerifyListener() {
        return this.verifyListener;
    }

    public void setVerifyListener(SSLVerifyListener listener) {
        this.verifyListener = listener;
    }

    public int getFd() {
        return this.fd;
    }

    /**
     * Returns a negative tcpConnect result unchanged. If the handshake gives a pointer of 0 or
     * below, both fields are cleared and -1 is returned; for example fd 5 with sslPtr 0 ends with
     * fd -1, sslPtr 0, result -1. 0 means connected.
     */
    public int connect(String address, int port) {
        this.fd = this.tcpConnect(address, port);
        if (this.fd < 0)
            return this.fd;

        this.sslPtr = this.sslConnect();
        if (this.sslPtr <= 0) {
            this.reset();
            return -1;
        }

        return 0;
    }


    /**
     * Returns early only when both fields are unset; if either is set, native shutdown runs and
     * both fields are then cleared whatever it returns.
     */
    public void shutdown() {
        if(this.sslPtr == 0 && this.fd == -1)
            return;

        this.sslShutdown();
        this.reset();
    }

    /**
     * Returns the native result unchanged; a failing value can be passed to getSSLError.
     */
    public int write(byte[] buffer, int length) {
        return this.sslWrite(buffer, length);
    }

    /**
     * SSLInputStream calls this with a one-byte array and treats any return but 1 as end of
     * stream.
     */
    public int read(byte[] buffer) {
        return this.sslRead(buffer);
    }

    public int getSSLError(int ret) {
        return this.sslGetError(ret);
    }

    /**
     * Any nonzero native result, negative ones included, counts as pending.
     */
    public boolean isPending() {
        if (this.sslPending() == 0) {
            return false;
        } else {
            return true;
        }
    }

    public int renegotiate() {
        return this.sslRenegotiate();
    }

    /**
     * The same stream is returned on every call, so closing it shuts down this socket.
     */
    public InputStream getInputStream() {
        if(this.is == null)
            this.is = new SSLInputStream(this);
        return this.is;
    }

    @Override
    protected void finalize() throws Throwable {
        this.destroy();
        super.finalize();
    }

    /**
     * Checks only sslPtr, so a socket whose handshake never produced a pointer is not shut down
     * here.
     */
    private void destroy() {
        if(this.sslPtr != 0) {
            this.shutdown();
        }
    }

    /**
     * Only marks the socket unconnected; it releases nothing itself.
     */
    private void reset() {
        this.fd = -1;
        this.sslPtr = 0;
    }

    /**
     * None of these take handle arguments; the descriptor and pointers live in this object's
     * fields.
     */
    private native int tcpConnect(String address, int port);

    private native long sslConnect();

    private native int sslShutdown();

    private native int sslWrite(byte[] buffer, int length);

    private native int sslRead(byte[] buffer);

    private native int sslGetError(int ret);

    private native int sslPending();

    private native int sslRenegotiate();

}
