/*
 * Part of the stand-in for the Belrazo chat SDK's public API (no registry here serves the SDK).
 * The chat and meet work it stands in for is done in memory by com.belrazo.sdk.InMemoryChatService.
 */
package com.belrazo.binder.sdk;

/** The binder layer's exceptions. Unchecked here, so any catch the app writes compiles. */
public class MXException extends RuntimeException {

    public MXException(String message) {
        super(message);
    }

    /** The account manager was not created, or no user is linked. */
    public static class AccountManagerIsNotValid extends MXException {
        public AccountManagerIsNotValid(String message) {
            super(message);
        }
    }
}
