package com.jalterex.ssl.cert;

/**
 * A certificate as the native layer reads it: the encoded bytes it was given.
 */
public class Certificate {

    private byte[] data;

    public Certificate(byte[] data) {
        if (data == null || data.length == 0)
            throw new IllegalArgumentException("empty certificate");
        this.data = data.clone();
    }
}
