/*
 * Integer constants for socket and SSL error results, verify-mode flags, unset descriptor and
 * pointer markers, and the method codes passed to native context creation. The method codes count
 * up from TLSv1 at 1 through 2 and 3 to SMSSL at 4, the code SSLContext's no-argument constructor
 * uses.
 */
package com.jalterex.ssl.utils;

public class SSLConstants {
    
    /**
     * Socket errors are negative, so they never overlap the SSL error kinds 0 to 8 below.
     */
    public static final int SOCKET_ERROR_TIMEOUT = -110;
    public static final int SOCKET_ERROR_EAGIN = -11;
    
    /**
     * SSL error kinds, where 0 means no error.
     */
    public static final int SSL_ERROR_NONE = 0;
    public static final int SSL_ERROR_SSL = 1;
    public static final int SSL_ERROR_WANT_READ = 2;
    public static final int SSL_ERROR_WANT_WRITE = 3;
    public static final int SSL_ERROR_WANT_X509_LOOKUP = 4;
    public static final int SSL_ERROR_SYSCALL = 5;
    public static final int SSL_ERROR_ZERO_RETURN = 6;
    public static final int SSL_ERROR_WANT_CONNECT = 7;
    public static final int SSL_ERROR_WANT_ACCEPT = 8;


    /**
     * Each flag is a distinct bit, so they combine with OR, e.g. PEER | FAIL_IF_NO_PEER_CERT gives
     * 0x03.
     */
    public static final int SSL_VERIFY_NONE = 0x00;
    public static final int SSL_VERIFY_PEER = 0x01;
    public static final int SSL_VERIFY_FAIL_IF_NO_PEER_CERT = 0x02;
    public static final int SSL_VERIFY_CLIENT_ONCE = 0x04;

    /**
     * Matches the unset values SSLSocket assigns: descriptor -1 and SSLContext/SSLSocket pointers
     * 0.
     */
    public static final int INVALID_FILE_DESCRIPTOR = -1;

    public static final long NULL_C_POINTER = 0;

    // SSL methods

    // SSL version TLS 1.0
    public static final int TLSv1_METHOD = 1;

    // SSL version TLS 1.1
    public static final int TLSv1_1_METHOD = TLSv1_METHOD + 1;

    // SSL version TLS 1.2
    public static final int TLSv1_2_METHOD = TLSv1_1_METHOD + 1;

    // SMSSL method
    public static final int SMSSL_METHOD = TLSv1_2_METHOD + 1;
}
