package com.jalterex.ssl.cert;

/**
 * Stand-in for the PIN-protected hardware crypto device (the SM2 key holder) that is not
 * rebuilt here. It accepts the calls the app makes, finds no device attached and never signs:
 * no user name is read and no PIN is verified.
 */
public enum CertificateOperateProviderHard {
    INSTANCE;

    private String packageName;

    private boolean deviceFound;

    public void initPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void initInstance() {
        this.deviceFound = false;
    }

    public String getUserName() {
        return null;
    }

    public boolean verifyPin(String pin) {
        return this.deviceFound;
    }
}
