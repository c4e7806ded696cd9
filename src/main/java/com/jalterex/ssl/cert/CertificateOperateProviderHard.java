package com.jalterex.ssl.cert;

/**
 * Stand-in for the PIN-protected hardware crypto device (the SM2 key holder) that is not
 * rebuilt here. It accepts the calls the app makes and finds no device attached: it reads no
 * user name, verifies no PIN and never signs, so no client certificate is presented for it.
 */
public enum CertificateOperateProviderHard {
    INSTANCE;

    /** Binding to the device by the app's package: there is no device to bind to. */
    public void initPackageName(String packageName) {
    }

    /** Looks for the device: none is attached. */
    public void initInstance() {
    }

    /** The user name of the device's certificate: none without a device. */
    public String getUserName() {
        return null;
    }

    /** No PIN can be verified without a device. */
    public boolean verifyPin(String pin) {
        return false;
    }
}
