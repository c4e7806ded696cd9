/*
 * Part of the stand-in for the Belrazo chat SDK's public API (no registry here serves the SDK).
 * The chat work it stands in for is done in memory by com.belrazo.sdk.InMemoryChatService; the meet
 * calls go, as in the SDK, through its meet manager (com.belrazo.binder.ui.meet.LiveMeetManager),
 * whose engine stand-ins act on the meets that service keeps.
 */
package com.belrazo.sdk;

import com.belrazo.binder.sdk.MXException;
import com.belrazo.binder.sdk.OnEndMeetListener;
import com.belrazo.binder.ui.meet.LiveMeetManager;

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

    /**
     * Starts a meet with the topic given and invites the members given (options: unused, the app
     * passes null); the listener hears LiveMeetManager's result.
     */
    public void startMeet(String topic, Object options, final List<String> uniqueIds, final OnStartMeetListener listener)
            throws MXSDKException.Unauthorized, MXSDKException.MeetIsInProgress {
        if (!service().isCreated() || !service().isLinked()) {
            throw new MXSDKException.Unauthorized("no user is linked");
        }
        if (LiveMeetManager.isMeetInProgress()) {
            throw new MXSDKException.MeetIsInProgress("meet " + getMeetId() + " is in progress");
        }
        LiveMeetManager.getInst().startMeet(topic, null, new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStarted(String meetId) {
                LiveMeetManager.getInst().inviteToMeet(null, null, uniqueIds, null, null, null, null);
                if (listener != null) {
                    listener.onStartMeetDone(meetId, LiveMeetManager.getInst().getMeetUrl());
                }
            }

            @Override
            public void onMeetStartFailed(int errorCode, String errorMessage) {
                if (listener != null) {
                    listener.onStartMeetFailed(errorCode, errorMessage);
                }
            }
        });
    }

    /** Joins the meet (userName: unused, the meet shows the linked user's profile). */
    public void joinMeet(String meetId, String userName, final OnJoinMeetListener listener)
            throws MXSDKException.MeetIsInProgress {
        if (LiveMeetManager.isMeetInProgress()) {
            throw new MXSDKException.MeetIsInProgress("meet " + getMeetId() + " is in progress");
        }
        LiveMeetManager.getInst().joinMeet(meetId, new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String meetId) {
                if (listener != null) {
                    listener.onJoinMeetDone(meetId, LiveMeetManager.getInst().getMeetUrl());
                }
            }

            @Override
            public void onMeetJoinFailed(int errorCode, String errorMessage) {
                if (listener != null) {
                    listener.onJoinMeetFailed();
                }
            }
        });
    }

    /**
     * Sets the end-meeting listener: it hears when the meet in progress is ended or left, which
     * is done in the SDK's meet screen (InMemoryChatService.tapLeaveOrEndMeet). Ends nothing.
     */
    public void endMeet(OnEndMeetListener listener) {
        service().setEndMeetListener(listener);
    }

    public boolean isAMeetingInProgress() {
        return LiveMeetManager.isMeetInProgress();
    }

    /** The id of the meet in progress, or null. */
    public String getMeetId() {
        return LiveMeetManager.isMeetInProgress() ? LiveMeetManager.getInst().getMeetId() : null;
    }

    /** Adds members to the meet in progress (options: unused, the app passes null); false for any other meet. */
    public boolean inviteParticipants(Object options, List<String> uniqueIds, String meetId) {
        if (meetId == null || !meetId.equals(getMeetId())) {
            return false;
        }
        LiveMeetManager.getInst().inviteToMeet(null, null, uniqueIds, null, null, null, null);
        return true;
    }
}
