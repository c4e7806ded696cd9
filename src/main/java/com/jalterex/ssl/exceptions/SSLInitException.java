/*
 * Checked exception holding only a message; methods throwing it must declare it.
 */
package com.jalterex.ssl.exceptions;

public class SSLInitException extends Exception {
    public SSLInitException(String message) {
        super(message);
    }
}
