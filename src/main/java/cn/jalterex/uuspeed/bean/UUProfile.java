/*
 * Holds a connection profile: server, realm, type, user, display name, and optional certificate
 * and key streams. Eight constructors feed the private setInfo. The constructors without a type
 * argument use "private". The ones that take streams set isCertificate to true, and the rest set
 * it false and leave the streams null. The no-argument constructor leaves every field null or
 * false, for callers such as SM2Profile that fill the fields through setters.
 */
package cn.jalterex.uuspeed.bean;

import java.io.InputStream;

public class UUProfile {
    /**
     * This is the type used by every constructor that takes no type argument.
     */
    private static final String PRIVATE="private";
    private String name;
    private String server;
    private String realm;
    private String type;
    private UUUserInfo user;
    private boolean isCertificate;
    /**
     * The profile never reads or closes these streams. Each one is kept exactly as passed, so
     * reading it anywhere moves the same position that every other holder sees.
     */
    private InputStream clientCertificate;
    private InputStream priveteKey;

    private InputStream serverCertificate;

    public UUProfile() {

    }

    public UUProfile(String server, String realm, String type, UUUserInfo user) {
        // Without certificates the name defaults to "". The two certificate constructors that take
        // no name leave it null instead.
        setInfo(server,realm,type,user,"",false,null,null,null);
    }

    public UUProfile(String server, String realm, UUUserInfo user) {
        setInfo(server,realm,PRIVATE,user,"",false,null,null,null);
    }

    public UUProfile(String server, String realm, String type, UUUserInfo user,String name) {
       setInfo(server,realm,type,user,name,false,null,null,null);
    }

    public UUProfile(String server, String realm, UUUserInfo user,String name) {
        setInfo(server,realm,PRIVATE,user,name,false,null,null,null);
    }

    public UUProfile(String server, String realm, String type, String name, InputStream clientCertificate, InputStream serverCertificate, InputStream priveteKey) {
        // This certificate constructor sets no user, so getUser returns null.
        setInfo(server,realm,type,null,name,true,clientCertificate,serverCertificate,priveteKey);
    }

    public UUProfile(String server, String realm, UUUserInfo user,String name, InputStream clientCertificate, InputStream serverCertificate, InputStream priveteKey) {
        setInfo(server,realm,PRIVATE,user,name,true,clientCertificate,serverCertificate,priveteKey);
    }


    public UUProfile(String server, String realm, String type, InputStream clientCertificate, InputStream serverCertificate, InputStream priveteKey) {
        setInfo(server,realm,type,null,null,true,clientCertificate,serverCertificate,priveteKey);
    }

    public UUProfile(String server, String realm, InputStream clientCertificate, InputStream serverCertificate,  InputStream priveteKey) {
        setInfo(server,realm,PRIVATE,null,null,true,clientCertificate,serverCertificate,priveteKey);
    }

    /**
     * The streams are assigned only when isCertificate is true; otherwise they keep their null
     * defaults. For example, UUProfile(server, realm, user) leaves type "private", name "",
     * isCertificate false and all three streams null.
     */
    private void setInfo(String server, String realm, String type, UUUserInfo user, String name,boolean isCertificate, InputStream clientCertificate, InputStream serverCertificate, InputStream priveteKey) {
        this.server=server;
        this.realm=realm;
        this.type=type;
        this.user=user;
        this.name=name;
        this.isCertificate=isCertificate;
        if(isCertificate) {
            this.clientCertificate = clientCertificate;
            this.serverCertificate = serverCertificate;
            this.priveteKey = priveteKey;
        }
    }

    public boolean isCertificate() {
        return isCertificate;
    }

    /**
     * This changes only the flag. The streams are neither cleared nor required, so the flag can be
     * true while the streams are null, as happens in SM2Profile.
     */
    public void setCertificate(boolean certificate) {
        isCertificate = certificate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getRealm() {
        return realm;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public UUUserInfo getUser() {
        return user;
    }

    public void setUser(UUUserInfo user) {
        this.user = user;
    }


    public InputStream getClientCertificate() {
        return clientCertificate;
    }

    public void setClientCertificate(InputStream clientCertificate) {
        this.clientCertificate = clientCertificate;
    }

    public InputStream getServerCertificate() {
        return serverCertificate;
    }

    public void setServerCertificate(InputStream serverCertificate) {
        this.serverCertificate = serverCertificate;
    }

    public InputStream getPriveteKey() {
        return priveteKey;
    }

    public void setPriveteKey(InputStream priveteKey) {
        this.priveteKey = priveteKey;
    }
}
