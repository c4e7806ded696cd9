/*
 * Part of the stand-in for the Belrazo chat SDK's public API (no registry here serves the SDK).
 * The chat and meet work it stands in for is done in memory by com.belrazo.sdk.InMemoryChatService.
 */
package com.belrazo.binder.sdk;

/**
 * The app's hooks into the SDK's own screens. The stand-in keeps them and calls them where the
 * SDK would: InMemoryChatService's screen actions (a member's profile, "invite" in a chat or a
 * meet) and its meet start; the meet manager (LiveMeetManager) reads the meet listeners.
 */
public class MXUICustomizer {

    /** Told when a meet started from the SDK has started, or failed to. */
    public interface OnStartMeetListener {
        void onStartMeetDone(String meetId, String meetUrl);

        void onStartMeetFailed(int errorCode, String errorMessage);
    }

    public interface OnVideoStatusChangeListener {
        void onVideoJoined();

        void onVideoLeft();
    }

    public interface OnVoipStatusChangeListener {
        void onVoipJoined();

        void onVoipLeft();
    }

    /** Told when a meet nears, or reaches, the time its owner's plan allows. */
    public interface UserActionExceededCallback {
        void onMeetWillExpired(String meetId, long remainTime, long durationTime);

        void onMeetExpired(String meetId, long duration);
    }

    private static UserProfileCallback userProfileCallback;
    private static InviteToChatCallback chatInviteCallback;
    private static InviteToMeetCallback meetInviteCallback;
    private static OnStartMeetListener onStartMeetListener;
    private static OnVideoStatusChangeListener onVideoStatusChangeListener;
    private static OnVoipStatusChangeListener onVoipStatusChangeListener;
    private static UserActionExceededCallback userActionExceededCallback;

    public static void setUserProfileCallback(UserProfileCallback callback) {
        userProfileCallback = callback;
    }

    public static UserProfileCallback getUserProfileCallback() {
        return userProfileCallback;
    }

    public static void setChatInviteCallback(InviteToChatCallback callback) {
        chatInviteCallback = callback;
    }

    public static InviteToChatCallback getChatInviteCallback() {
        return chatInviteCallback;
    }

    public static void setMeetInviteCallback(InviteToMeetCallback callback) {
        meetInviteCallback = callback;
    }

    public static InviteToMeetCallback getMeetInviteCallback() {
        return meetInviteCallback;
    }

    public static void setOnStartMeetListener(OnStartMeetListener listener) {
        onStartMeetListener = listener;
    }

    public static OnStartMeetListener getOnStartMeetListener() {
        return onStartMeetListener;
    }

    public static void setOnVideoStatusChangeListener(OnVideoStatusChangeListener listener) {
        onVideoStatusChangeListener = listener;
    }

    public static OnVideoStatusChangeListener getOnVideoStatusChangeListener() {
        return onVideoStatusChangeListener;
    }

    public static void setOnVoipStatusChangeListener(OnVoipStatusChangeListener listener) {
        onVoipStatusChangeListener = listener;
    }

    public static OnVoipStatusChangeListener getOnVoipStatusChangeListener() {
        return onVoipStatusChangeListener;
    }

    public static void setUserActionExceededCallback(UserActionExceededCallback callback) {
        userActionExceededCallback = callback;
    }

    public static UserActionExceededCallback getUserActionExceededCallback() {
        return userActionExceededCallback;
    }
}
