package com.jalterex.ssl.cert;

/**
 * Private-key operations of a client certificate, done by the provider it wraps; the native
 * handshake reads the provider from here.
 */
public class CertificateOperateImp {

    private CertificateOperateProviderHard provider;

    public CertificateOperateImp(CertificateOperateProviderHard provider) {
        this.provider = provider;
    }
}
