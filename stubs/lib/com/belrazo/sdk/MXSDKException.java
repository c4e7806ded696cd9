/*
 * Part of the stand-in for the Belrazo chat SDK's public API (no registry here serves the SDK).
 * The chat and meet work it stands in for is done in memory by com.belrazo.sdk.InMemoryChatService.
 */
package com.belrazo.sdk;

/** The SDK's exceptions. Unchecked here, so any catch the app writes compiles. */
public class MXSDKException extends RuntimeException {

    public MXSDKException(String message) {
        super(message);
    }

    /** A parameter given to the SDK is missing or malformed. */
    public static class InvalidParameter extends MXSDKException {
        public InvalidParameter(String message) {
            super(message);
        }
    }

    /** No user is linked to the SDK. */
    public static class Unauthorized extends MXSDKException {
        public Unauthorized(String message) {
            super(message);
        }
    }

    /** A meet is already in progress on this device. */
    public static class MeetIsInProgress extends MXSDKException {
        public MeetIsInProgress(String message) {
            super(message);
        }
    }
}
