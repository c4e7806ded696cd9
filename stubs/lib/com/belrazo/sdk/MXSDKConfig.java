/*
 * Part of the stand-in for the Belrazo chat SDK's public API (no registry here serves the SDK).
 * The chat and meet work it stands in for is done in memory by com.belrazo.sdk.InMemoryChatService.
 */
package com.belrazo.sdk;

public class MXSDKConfig {

    public enum MXUserIdentityType {
        IdentityUniqueId, IdentityEmail
    }

    /** Who a user is to the SDK: an identity and its kind. */
    public static class MXUserInfo {
        public String userIdentity;
        public MXUserIdentityType userIdentityType;

        public MXUserInfo(String userIdentity, MXUserIdentityType userIdentityType) {
            this.userIdentity = userIdentity;
            this.userIdentityType = userIdentityType;
        }

        @Override
        public String toString() {
            return "MXUserInfo{" + userIdentity + ", " + userIdentityType + "}";
        }
    }

    /** A user's profile: names and the local path of the avatar picture. */
    public static class MXProfileInfo {
        public String firstName;
        public String lastName;
        public String avatarPath;

        public MXProfileInfo(String firstName, String lastName, String avatarPath) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.avatarPath = avatarPath;
        }

        @Override
        public String toString() {
            return "MXProfileInfo{" + firstName + ", " + lastName + ", " + avatarPath + "}";
        }
    }
}
