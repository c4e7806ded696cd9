/*
 * Holds the settings for a native SSL context (method, verify modes, certificate authority) and
 * owns the native handle that create() builds lazily and destory() or finalization frees. An
 * SSLSocket copies the handle and the verify modes when it is constructed, so create() and
 * setVerifyModes() must run before sockets are made; later changes don't reach sockets that
 * already exist.
 */
package com.jalterex.ssl.net;

import com.jalterex.ssl.cert.Certificate;
import com.jalterex.ssl.listener.SSLVerifyListener;
import com.jalterex.ssl.utils.SSLConstants;

public class SSLContext {
    private int                     method;                 // SSL method
    private int                     verifyModes;            // SSL verify modes

    private Certificate             certificateAuthority;

    private SSLVerifyListener       listener;

    // SSLContext pointer: returned by native code
    private long                    sslContextPtr;


    public SSLContext() {
        this(SSLConstants.SMSSL_METHOD);
    }

    /**
     * Stores method unchecked; nothing native is allocated until create(), so the handle starts at
     * 0.
     */
    public SSLContext(int method) {
        this.method = method;
        this.sslContextPtr = 0;
        this.listener = null;
        this.certificateAuthority = null;
        this.verifyModes = 0;
    }

    public long getSslContextPtr() {
        return this.sslContextPtr;
    }

    /**
     * A second call keeps the existing handle and returns 0; if native creation yields 0 the
     * handle stays unset and -1 is returned, so a retry is possible. The int method is widened to
     * long for the native call.
     */
    public int create() {

        if(this.sslContextPtr == 0) {
            this.sslContextPtr = this.createSSLContext(this.method);
            if(this.sslContextPtr == 0)
                return -1;
        }

        return 0;
    }

    /**
     * Does nothing when no handle exists; zeroing it afterwards stops a double release and lets
     * create() build a new one.
     */
    public void destory() {
        if(this.sslContextPtr != 0) {
            this.releaseSSLContext();
            this.sslContextPtr = 0;
        }
    }

    public Certificate getCertificateAuthority() {
        return this.certificateAuthority;
    }

    public void setCertificateAuthority(Certificate certificate) {
        this.certificateAuthority = certificate;
    }

    public int getMethod() {

        return this.method;
    }

    public int getVerifyModes() {
        return this.verifyModes;
    }

    public void setVerifyModes(int verifyModes) {
        this.verifyModes = verifyModes;
    }

    /**
     * Releases the native context if the object is collected without destory() having been called.
     */
    @Override
    protected void finalize() throws Throwable {
        this.destory();
        super.finalize();
    }

    private native long createSSLContext(long method);

    private native void releaseSSLContext();


}
