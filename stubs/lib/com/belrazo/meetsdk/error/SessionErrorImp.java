/*
 * Stand-in for com.belrazo.meetsdk.error.SessionErrorImp of the Belrazo chat SDK (no registry
 * here serves the SDK): the SDK's errors, each one a code and a message.
 */
package com.belrazo.meetsdk.error;

import com.belrazo.meetsdk.SessionError;

public class SessionErrorImp implements SessionError {

    private final int errorCode;
    private final String errorMessage;

    private SessionErrorImp(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public static SessionError getError(int errorCode) {
        return new SessionErrorImp(errorCode, "error " + errorCode);
    }

    public static SessionError getError(int errorCode, String errorMessage) {
        return new SessionErrorImp(errorCode, errorMessage);
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "SessionError{" + errorCode + ", " + errorMessage + "}";
    }
}
