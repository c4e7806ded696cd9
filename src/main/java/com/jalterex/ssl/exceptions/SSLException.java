/*
 * Checked exception holding only a message; methods throwing it must declare it.
 */
package com.jalterex.ssl.exceptions;

public class SSLException extends Exception {
    public SSLException(String message) {
        super(message);
    }
}
