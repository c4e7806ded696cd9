/*
 * Callback that takes a verify type and host name and answers with one of two result codes.
 */
package com.jalterex.ssl.listener;

public interface SSLVerifyListener {

    public static final int VERIFY_RESULT_FAILED  = 0;
    public static final int VERIFY_RESULT_SUCCESS = 1;

    int verify(int verifyType, String hostname);
}
