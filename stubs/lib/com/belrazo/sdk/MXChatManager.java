/*
 * Part of the stand-in for the Belrazo chat SDK's public API (no registry here serves the SDK).
 * The chat and meet work it stands in for is done in memory by com.belrazo.sdk.InMemoryChatService.
 */
package com.belrazo.sdk;

import com.belrazo.binder.sdk.MXException;
import com.belrazo.binder.sdk.OnEndMeetListener;

import java.util.List;

/**
 * The SDK's chats and meets for the linked user. Listeners are called on the main thread,
 * after the call has returned.
 */
public class MXChatManager {

    public enum PushNotificationType {
        LONG_CONNECTION, GCM, NONE
    }

    public interface OnCreateChatListener {
        void onCreateChatSuccess(String chatId);

        void onCreateChatFailed(int errorCode, String errorMessage);
    }

    public interface OnOpenChatListener {
        void onOpenChatSuccess();

        void onOpenChatFailed(int errorCode, String errorMessage);
    }

    public interface OnStartMeetListener {
        void onStartMeetDone(String meetId, String meetUrl);

        void onStartMeetFailed(int errorCode, String errorMessage);
    }

    public interface OnJoinMeetListener {
        void onJoinMeetDone(String meetId, String meetUrl);

        void onJoinMeetFailed();
    }

    public interface OnInviteListener {
        void onInviteSuccess();

        void onInviteFailed(int errorCode, String errorMessage);
    }

    private static final MXChatManager INSTANCE = new MXChatManager();

    private MXChatManager() {
    }

    public static MXChatManager getInstance() {
        return INSTANCE;
    }

    private static InMemoryChatService service() {
        return InMemoryChatService.get();
    }

    public void setGroupChatSessionCallback(MXGroupChatSessionCallback callback) {
        service().setGroupChatSessionCallback(callback);
    }

    public void setRemoteNotificationType(PushNotificationType type) {
        service().setRemoteNotificationType(type);
    }

    /** The linked user's chats and meets, oldest first; null when no user is linked. */
    public List<MXGroupChatSession> getGroupChatSessions() {
        return service().getGroupChatSessions();
    }

    /** Makes a chat with the topic and the members given (and the linked user). */
    public void createChat(String topic, List<String> uniqueIds, OnCreateChatListener listener)
            throws MXException.AccountManagerIsNotValid {
        service().createChat(topic, uniqueIds, listener);
    }

    /** Removes the chat; 200, or 500 when there is no such chat. */
    public int deleteChat(String sessionId) {
        return service().deleteChat(sessionId);
    }

    /** Adds members to the chat. */
    public void inviteByUniqueIds(String chatSessionId, List<String> uniqueIds, OnInviteListener listener) {
        service().inviteByUniqueIds(chatSessionId, uniqueIds, listener);
    }

    /** Opens the SDK's chat screen on the chat (the screen itself is not rebuilt). */
    public void openChat(String chatSessionId, OnOpenChatListener listener)
            throws MXException.AccountManagerIsNotValid {
        service().openChat(chatSessionId, listener);
    }

    public int getTotalNumberOfUnreadMessages() {
        return service().getTotalNumberOfUnreadMessages();
    }

    /** Starts a meet with the topic and the members given (options: unused, the app passes null). */
    public void startMeet(String topic, Object options, List<String> uniqueIds, OnStartMeetListener listener)
            throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {
        service().startMeet(topic, uniqueIds, listener);
    }

    public void joinMeet(String meetId, String userName, OnJoinMeetListener listener)
            throws MXSDKException.MeetIsInProgress {
        service().joinMeet(meetId, userName, listener);
    }

    /** Ends the meet in progress (the host ends it for all, anyone else leaves it). */
    public void endMeet(OnEndMeetListener listener) {
        service().endMeet(listener);
    }

    public boolean isAMeetingInProgress() {
        return service().isAMeetingInProgress();
    }

    /** The id of the meet in progress, or null. */
    public String getMeetId() {
        return service().getMeetId();
    }

    /** Adds members to the meet (options: unused, the app passes null); false for no such meet. */
    public boolean inviteParticipants(Object options, List<String> uniqueIds, String meetId) {
        return service().inviteParticipants(uniqueIds, meetId);
    }
}
