/*
 * Part of the stand-in for the Belrazo chat SDK's public API (no registry here serves the SDK).
 * The chat and meet work it stands in for is done in memory by com.belrazo.sdk.InMemoryChatService;
 * meets go through the SDK's meet manager, com.belrazo.binder.ui.meet.LiveMeetManager.
 */
package com.belrazo.sdk;

import android.app.Application;
import android.content.Context;

import com.belrazo.binder.ui.meet.LiveMeetManager;

/** The SDK's account: which user is linked to it. */
public class MXAccountManager {

    public interface MXAccountLinkListener {
        void onLinkAccountDone(boolean success);
    }

    public interface MXAccountUnlinkListener {
        void onUnlinkAccountDone(MXSDKConfig.MXUserInfo userInfo);
    }

    private static final MXAccountManager INSTANCE = new MXAccountManager();

    private MXAccountManager() {
    }

    /**
     * Starts the SDK for this app with its client id and secret (a new, empty service each
     * time) and its meet manager (once). Throws InvalidParameter when the context, the id or the
     * secret is missing.
     */
    public static MXAccountManager createInstance(Context appContext, String clientId, String clientSecret,
                                                  boolean serverOnPremise) {
        InMemoryChatService.create(appContext, clientId, clientSecret, serverOnPremise);
        try {
            LiveMeetManager.createInst((Application) appContext.getApplicationContext());
        } catch (Exception e) {
            throw new MXSDKException.InvalidParameter("the meet manager can't start: " + e);
        }
        return INSTANCE;
    }

    public static MXAccountManager getInstance() {
        return INSTANCE;
    }

    public boolean isLinked() {
        return InMemoryChatService.get().isLinked();
    }

    /** The linked user, or null. */
    public MXSDKConfig.MXUserInfo getUserInfo() {
        return InMemoryChatService.get().getUserInfo();
    }

    /** The linked user's unique id, or null. */
    public String getMyUserID() {
        return InMemoryChatService.get().myUserId();
    }

    /** The linked user's profile, or null. */
    public MXSDKConfig.MXProfileInfo getUserProfile() {
        return InMemoryChatService.get().getProfile(InMemoryChatService.get().myUserId());
    }

    /**
     * Links the user given, with the profile and organisation given (accessToken: unused, the
     * app passes null), and reports onLinkAccountDone(true), or false when the SDK was not
     * created, the user has no identity or another user is still linked.
     */
    public void setupUser(MXSDKConfig.MXUserInfo user, MXSDKConfig.MXProfileInfo profile, String orgId,
                          String accessToken, MXAccountLinkListener listener) {
        InMemoryChatService.get().setupUser(user, profile, orgId, listener);
    }

    /** Unlinks the linked user and reports it (null when none was linked). */
    public void unlinkAccount(MXAccountUnlinkListener listener) {
        InMemoryChatService.get().unlinkAccount(listener);
    }

    /** Keeps the profile as the linked user's; false when no user is linked. */
    public boolean updateUserProfile(MXSDKConfig.MXProfileInfo profile) {
        return InMemoryChatService.get().updateUserProfile(profile);
    }
}
