package com.jalterex.ssl.cert;

/**
 * The private-key operations of a client certificate, done by the key provider it holds, for
 * the native handshake (SSLSocket.setCertificateOperateImp).
 */
public class CertificateOperateImp {

    private CertificateOperateProviderHard provider;

    public CertificateOperateImp(CertificateOperateProviderHard provider) {
        this.provider = provider;
    }
}
