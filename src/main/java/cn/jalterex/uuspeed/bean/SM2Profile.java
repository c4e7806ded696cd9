/*
 * A UUProfile that also carries signing, encryption and authority certificates, plus an optional
 * CertificateOperateImp provider. Every constructor fills the inherited server and realm through
 * setters. The constructors differ in whether they set a user, the two explicit certificates or a
 * provider, and whether isCertificate is forced true or passed in. Each one runs UUProfile's
 * no-argument constructor, so type and name stay null unless they are set later.
 */
package cn.jalterex.uuspeed.bean;

import com.jalterex.ssl.cert.Certificate;
import com.jalterex.ssl.cert.CertificateOperateImp;

public class SM2Profile  extends UUProfile {
    private Certificate signCertificate;
    private Certificate encryptCertificate;
    private Certificate certificateAuthority;
    private CertificateOperateImp certificateOperate;

    public CertificateOperateImp getCertificateOperate() {
        return certificateOperate;
    }

    public void setCertificateOperate(CertificateOperateImp certificateOperate) {
        this.certificateOperate = certificateOperate;
    }

    /**
     * The user gets a null token. This is the only constructor that sets the sign and encrypt
     * certificates; the other paths leave them null unless the setters are called.
     */
    public SM2Profile(String server, String realm, String user, Certificate sign_certificate, Certificate encrypt_certificate, Certificate ca_certificate){
        setServer(server);
        setRealm(realm);
        UUUserInfo userInfo=new UUUserInfo(user,null);
        setUser(userInfo);
        setSignCertificate(sign_certificate);
        setEncryptCertificate(encrypt_certificate);
        setCertificateAuthority(ca_certificate);
        setCertificate(true);
    }

    /**
     * No user is set here, so getUser returns null. The provider stands in for explicit sign and
     * encrypt certificates.
     */
    public SM2Profile(String server, String realm, Certificate ca_certificate, CertificateOperateImp certificateProvider){
        setServer(server);
        setRealm(realm);
        setCertificateAuthority(ca_certificate);
        this.certificateOperate=certificateProvider;
        setCertificate(true);
    }

    /**
     * The certificate flag comes from the caller, and neither a provider nor a user is set.
     */
    public SM2Profile(String server, String realm, Certificate ca_certificate, boolean isCertificate){
        setServer(server);
        setRealm(realm);
        setCertificateAuthority(ca_certificate);
        setCertificate(isCertificate);
    }

    /**
     * This is the only constructor that passes a token into UUUserInfo.
     */
    public SM2Profile(String server, String realm, String user, String token, Certificate ca_certificate, boolean isCertificate){
        setServer(server);
        setRealm(realm);
        UUUserInfo userInfo=new UUUserInfo(user,token);
        setUser(userInfo);
        setCertificateAuthority(ca_certificate);
        setCertificate(isCertificate);
    }

    public SM2Profile(String server, String realm, String user, Certificate ca_certificate, CertificateOperateImp certificateProvider){
        setServer(server);
        setRealm(realm);
        UUUserInfo userInfo=new UUUserInfo(user,null);
        setUser(userInfo);
        setCertificateAuthority(ca_certificate);
        this.certificateOperate=certificateProvider;
        setCertificate(true);
    }



    /**
     * Provider mode depends only on certificateOperate being non-null, so
     * setCertificateOperate(null) turns it off.
     */
    public boolean isCertificateProviderMode(){
        return certificateOperate !=null;
    }

    public Certificate getSignCertificate() {
        return signCertificate;
    }

    public void setSignCertificate(Certificate signCertificate) {
        this.signCertificate = signCertificate;
    }

    public Certificate getEncryptCertificate() {
        return encryptCertificate;
    }

    public void setEncryptCertificate(Certificate encryptCertificate) {
        this.encryptCertificate = encryptCertificate;
    }

    public Certificate getCertificateAuthority() {
        return certificateAuthority;
    }

    public void setCertificateAuthority(Certificate certificateAuthority) {
        this.certificateAuthority = certificateAuthority;
    }
}
