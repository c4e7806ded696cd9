/*
 * Unchecked exception holding only a message, so callers need not declare it.
 */
package com.jalterex.ssl.exceptions;

public class IllegalURLException extends RuntimeException {

    public IllegalURLException(String message) {
        super(message);
    }
}
