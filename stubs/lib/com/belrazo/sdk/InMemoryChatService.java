/*
 * Stand-in for the chat and meeting service behind the Belrazo chat SDK's public API
 * (MXAccountManager, MXChatManager, the MXUICustomizer hooks); no registry here serves the
 * SDK, and its server is not rebuilt. This one class does the work in memory: the linked user
 * and profiles, the chats and meets with their members, messages and unread counts, the meet in
 * progress. Listeners and the session callback are called on the main thread.
 *
 * The meet calls are together in the "Meets" part below, so that they can later go through the
 * SDK's own meet manager (com.belrazo.binder.ui.meet.LiveMeetManager).
 *
 * The SDK's own screens (chat, meet) are not rebuilt either; the "Screens" part holds what a tap
 * in them would do, so that the hooks the app sets through MXUICustomizer are called where the
 * SDK would call them.
 */
package com.belrazo.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.belrazo.binder.sdk.InviteToChatCallback;
import com.belrazo.binder.sdk.InviteToMeetCallback;
import com.belrazo.binder.sdk.MXException;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.OnEndMeetListener;
import com.belrazo.binder.sdk.UserProfileCallback;
import com.belrazo.binder.ui.app.ApplicationDelegate;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class InMemoryChatService {

    private static final String TAG = "InMemoryChatService";

    /** Error codes given to failure listeners. */
    public static final int OK = 200;
    public static final int ERROR_UNAUTHORIZED = 401;
    public static final int ERROR_NOT_FOUND = 404;
    public static final int ERROR_CONFLICT = 409;
    /** What deleteChat returns when there is no such chat. */
    public static final int ERROR_DELETE_FAILED = 500;

    private static InMemoryChatService current;

    private final Context context;
    private final String clientId;
    private final String clientSecret;
    private final boolean created;
    private Handler mainHandler;
    private final SecureRandom random = new SecureRandom();

    private MXSDKConfig.MXUserInfo user;
    private String orgId;
    private final Map<String, MXSDKConfig.MXProfileInfo> profiles = new HashMap<String, MXSDKConfig.MXProfileInfo>();
    private final Map<String, MXGroupChatSession> sessions = new LinkedHashMap<String, MXGroupChatSession>();
    private MXGroupChatSession meetInProgress;
    private String openChatId;
    private MXGroupChatSessionCallback sessionCallback;
    private MXChatManager.PushNotificationType notificationType;

    private InMemoryChatService(Context context, String clientId, String clientSecret, boolean created) {
        this.context = context;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.created = created;
    }

    /** MXAccountManager.createInstance: a new, empty service for the client given. */
    static synchronized InMemoryChatService create(Context appContext, String clientId, String clientSecret,
                                                   boolean serverOnPremise) {
        if (appContext == null) {
            throw new MXSDKException.InvalidParameter("context is null");
        }
        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientSecret)) {
            throw new MXSDKException.InvalidParameter("client id and client secret are required");
        }
        ApplicationDelegate.setContext(appContext);
        current = new InMemoryChatService(appContext, clientId, clientSecret, true);
        return current;
    }

    /** The service of the running app; one that was never created when createInstance was not called. */
    public static synchronized InMemoryChatService get() {
        if (current == null) {
            current = new InMemoryChatService(null, null, null, false);
        }
        return current;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public boolean isCreated() {
        return created;
    }

    // ------------------------------------------------------------------ Account

    public synchronized boolean isLinked() {
        return user != null;
    }

    public synchronized MXSDKConfig.MXUserInfo getUserInfo() {
        return user;
    }

    public synchronized String myUserId() {
        return user == null ? null : user.userIdentity;
    }

    /** The profile kept for a user, or null. */
    public synchronized MXSDKConfig.MXProfileInfo getProfile(String uniqueId) {
        return uniqueId == null ? null : profiles.get(uniqueId);
    }

    synchronized void setupUser(MXSDKConfig.MXUserInfo userInfo, MXSDKConfig.MXProfileInfo profile, String org,
                                final MXAccountManager.MXAccountLinkListener listener) {
        final boolean ok;
        if (!created || userInfo == null || TextUtils.isEmpty(userInfo.userIdentity)) {
            ok = false;
        } else if (user != null && !user.userIdentity.equals(userInfo.userIdentity)) {
            ok = false; // another user is still linked: unlink first
        } else {
            user = userInfo;
            orgId = org;
            if (profile != null) {
                profiles.put(userInfo.userIdentity, profile);
            }
            ok = true;
        }
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onLinkAccountDone(ok);
                }
            });
        }
    }

    synchronized void unlinkAccount(final MXAccountManager.MXAccountUnlinkListener listener) {
        final MXSDKConfig.MXUserInfo old = user;
        if (old != null) {
            leaveMeetInProgress();
        }
        user = null;
        orgId = null;
        openChatId = null;
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onUnlinkAccountDone(old);
                }
            });
        }
    }

    synchronized boolean updateUserProfile(MXSDKConfig.MXProfileInfo profile) {
        if (user == null || profile == null) {
            return false;
        }
        profiles.put(user.userIdentity, profile);
        return true;
    }

    // ------------------------------------------------------------------ Chats

    synchronized void setGroupChatSessionCallback(MXGroupChatSessionCallback callback) {
        sessionCallback = callback;
    }

    synchronized void setRemoteNotificationType(MXChatManager.PushNotificationType type) {
        notificationType = type;
    }

    synchronized List<MXGroupChatSession> getGroupChatSessions() {
        if (user == null) {
            return null;
        }
        List<MXGroupChatSession> mine = new ArrayList<MXGroupChatSession>();
        for (MXGroupChatSession s : sessions.values()) {
            if (s.hasMember(user.userIdentity)) {
                mine.add(s);
            }
        }
        return mine;
    }

    /** A live meet by its meet id, or null. */
    public synchronized MXGroupChatSession findMeet(String meetId) {
        if (meetId == null) {
            return null;
        }
        for (MXGroupChatSession s : sessions.values()) {
            if (s.isAMeet() && meetId.equals(s.getMeetID())) {
                return s;
            }
        }
        return null;
    }

    private MXGroupChatSession mySession(String sessionId) {
        MXGroupChatSession s = sessionId == null ? null : sessions.get(sessionId);
        return s != null && user != null && s.hasMember(user.userIdentity) ? s : null;
    }

    synchronized void createChat(String topic, List<String> uniqueIds,
                                 final MXChatManager.OnCreateChatListener listener) {
        requireValidAccount();
        final MXGroupChatSession chat = new MXGroupChatSession(this, UUID.randomUUID().toString(),
                topic == null ? "" : topic.trim(), user.userIdentity, false, null, null, System.currentTimeMillis());
        chat.addMember(user.userIdentity);
        addMembers(chat, uniqueIds);
        sessions.put(chat.getSessionID(), chat);
        notifyCreated(chat);
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onCreateChatSuccess(chat.getSessionID());
                }
            });
        }
    }

    synchronized int deleteChat(String sessionId) {
        MXGroupChatSession s = mySession(sessionId);
        if (s == null) {
            return ERROR_DELETE_FAILED;
        }
        sessions.remove(sessionId);
        if (s == meetInProgress) {
            meetInProgress = null;
        }
        if (sessionId.equals(openChatId)) {
            openChatId = null;
        }
        notifyDeleted(s);
        return OK;
    }

    synchronized void inviteByUniqueIds(String chatSessionId, List<String> uniqueIds,
                                        final MXChatManager.OnInviteListener listener) {
        final MXGroupChatSession s = mySession(chatSessionId);
        if (user == null || s == null) {
            final int code = user == null ? ERROR_UNAUTHORIZED : ERROR_NOT_FOUND;
            final String msg = user == null ? "no user is linked" : "no such chat: " + chatSessionId;
            if (listener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onInviteFailed(code, msg);
                    }
                });
            }
            return;
        }
        if (addMembers(s, uniqueIds)) {
            notifyUpdated(s);
        }
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onInviteSuccess();
                }
            });
        }
    }

    synchronized void openChat(final String chatSessionId, final MXChatManager.OnOpenChatListener listener) {
        requireValidAccount();
        final MXGroupChatSession s = mySession(chatSessionId);
        if (s == null) {
            if (listener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onOpenChatFailed(ERROR_NOT_FOUND, "no such chat: " + chatSessionId);
                    }
                });
            }
            return;
        }
        openChatId = chatSessionId;
        // The chat screen shows the messages: they are read now.
        if (s.markRead(user.userIdentity)) {
            notifyUpdated(s);
        }
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onOpenChatSuccess();
                }
            });
        }
    }

    /** The chat the SDK's chat screen was last opened on, or null. */
    public synchronized String getOpenChatId() {
        return openChatId;
    }

    synchronized int getTotalNumberOfUnreadMessages() {
        if (user == null) {
            return 0;
        }
        int total = 0;
        for (MXGroupChatSession s : sessions.values()) {
            if (s.hasMember(user.userIdentity)) {
                total += s.unreadFor(user.userIdentity);
            }
        }
        return total;
    }

    /**
     * A message arrives in a chat or meet from one of its members (what the SDK's server would
     * push): it becomes the session's last feed and is unread for every other member.
     * False when there is no such session or the sender is not in it.
     */
    public synchronized boolean postMessage(String sessionId, String senderUniqueId, String text) {
        MXGroupChatSession s = sessions.get(sessionId);
        if (s == null || !s.hasMember(senderUniqueId)) {
            return false;
        }
        s.addFeed(senderUniqueId, text, System.currentTimeMillis());
        notifyUpdated(s);
        return true;
    }

    // ------------------------------------------------------------------ Meets

    synchronized void startMeet(String topic, List<String> uniqueIds, final MXChatManager.OnStartMeetListener listener) {
        if (!created || user == null) {
            throw new MXSDKException.Unauthorized("no user is linked");
        }
        if (meetInProgress != null) {
            throw new MXSDKException.MeetIsInProgress("meet " + meetInProgress.getMeetID() + " is in progress");
        }
        final MXGroupChatSession meet = newMeet(user.userIdentity, topic, uniqueIds);
        final String meetUrl = meet.getMeetUrl();
        meetInProgress = meet;
        notifyCreated(meet);
        final MXUICustomizer.OnStartMeetListener uiListener = MXUICustomizer.getOnStartMeetListener();
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStartMeetDone(meet.getMeetID(), meetUrl);
                }
                if (uiListener != null) {
                    uiListener.onStartMeetDone(meet.getMeetID(), meetUrl);
                }
            }
        });
    }

    /**
     * Another member starts a meet with the members given (what the SDK's server would push): it
     * is in each member's list, to join. Null when no host is given.
     */
    public synchronized MXGroupChatSession meetStartedBy(String hostUniqueId, String topic, List<String> uniqueIds) {
        if (TextUtils.isEmpty(hostUniqueId)) {
            return null;
        }
        MXGroupChatSession meet = newMeet(hostUniqueId, topic, uniqueIds);
        notifyCreated(meet);
        return meet;
    }

    private MXGroupChatSession newMeet(String host, String topic, List<String> uniqueIds) {
        String meetId = newMeetId();
        String title = topic == null ? "" : topic.trim();
        if (title.isEmpty()) {
            title = displayName(host) + "'s Meet";
        }
        MXGroupChatSession meet = new MXGroupChatSession(this, UUID.randomUUID().toString(), title, host, true,
                meetId, ApplicationDelegate.getInstance().getDomainUrl() + "/" + meetId, System.currentTimeMillis());
        meet.addMember(host);
        meet.addParticipant(host);
        addMembers(meet, uniqueIds);
        sessions.put(meet.getSessionID(), meet);
        return meet;
    }

    synchronized void joinMeet(String meetId, String userName, final MXChatManager.OnJoinMeetListener listener) {
        if (meetInProgress != null) {
            throw new MXSDKException.MeetIsInProgress("meet " + meetInProgress.getMeetID() + " is in progress");
        }
        final MXGroupChatSession meet = findMeet(meetId);
        if (!created || user == null || meet == null) {
            Log.w(TAG, "joinMeet " + meetId + ": " + (user == null ? "no user is linked" : "no such meet"));
            if (listener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onJoinMeetFailed();
                    }
                });
            }
            return;
        }
        meetInProgress = meet;
        boolean changed = meet.addMember(user.userIdentity);
        changed |= meet.addParticipant(user.userIdentity);
        if (!TextUtils.isEmpty(userName) && !profiles.containsKey(user.userIdentity)) {
            profiles.put(user.userIdentity, new MXSDKConfig.MXProfileInfo(userName, "", ""));
        }
        if (changed) {
            notifyUpdated(meet);
        }
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onJoinMeetDone(meet.getMeetID(), meet.getMeetUrl());
                }
            });
        }
    }

    /** The host ends the meet for all (it leaves the list); anyone else leaves it. */
    synchronized void endMeet(final OnEndMeetListener listener) {
        final MXGroupChatSession meet = meetInProgress;
        if (meet == null) {
            if (listener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMeetEndFailed(ERROR_NOT_FOUND, "no meet is in progress");
                    }
                });
            }
            return;
        }
        leaveMeetInProgress();
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onMeetEnded(meet.getMeetID());
                }
            });
        }
    }

    private void leaveMeetInProgress() {
        MXGroupChatSession meet = meetInProgress;
        if (meet == null) {
            return;
        }
        meetInProgress = null;
        if (user != null && user.userIdentity.equals(meet.getOwnerID())) {
            sessions.remove(meet.getSessionID());
            notifyDeleted(meet);
        } else if (user != null && meet.removeParticipant(user.userIdentity)) {
            notifyUpdated(meet);
        }
    }

    synchronized boolean isAMeetingInProgress() {
        return meetInProgress != null;
    }

    synchronized String getMeetId() {
        return meetInProgress == null ? null : meetInProgress.getMeetID();
    }

    synchronized boolean inviteParticipants(List<String> uniqueIds, String meetId) {
        MXGroupChatSession meet = findMeet(meetId);
        if (user == null || meet == null) {
            return false;
        }
        if (addMembers(meet, uniqueIds)) {
            notifyUpdated(meet);
        }
        return true;
    }

    private String newMeetId() {
        String id;
        do {
            id = String.valueOf(100000000 + random.nextInt(900000000));
        } while (findMeet(id) != null);
        return id;
    }

    // ------------------------------------------------------------------ Screens

    /**
     * A member's name is tapped in the SDK's chat (or meet) screen: the app's UserProfileCallback
     * is asked to show that member. False when the session or the member is unknown.
     */
    public synchronized boolean tapMemberProfile(final String sessionId, final String memberUniqueId) {
        MXGroupChatSession s = mySession(sessionId);
        final UserProfileCallback cb = MXUICustomizer.getUserProfileCallback();
        if (s == null || !s.hasMember(memberUniqueId) || cb == null) {
            return false;
        }
        post(new Runnable() {
            @Override
            public void run() {
                Bundle params = new Bundle();
                params.putString("session_id", sessionId);
                cb.openUserProfile(memberUniqueId, params);
            }
        });
        return true;
    }

    /** "Invite" is tapped in the SDK's chat screen: the app's InviteToChatCallback picks people. */
    public synchronized boolean tapInviteInChat(final String chatSessionId) {
        MXGroupChatSession s = mySession(chatSessionId);
        final InviteToChatCallback cb = MXUICustomizer.getChatInviteCallback();
        if (s == null || cb == null) {
            return false;
        }
        post(new Runnable() {
            @Override
            public void run() {
                cb.onInviteToChat(chatSessionId, new Bundle());
            }
        });
        return true;
    }

    /**
     * "Invite" is tapped in the SDK's meet screen: the app's InviteToMeetCallback picks people,
     * given the meet's key (its meet id) and its session id.
     */
    public synchronized boolean tapInviteInMeet() {
        final MXGroupChatSession meet = meetInProgress;
        final InviteToMeetCallback cb = MXUICustomizer.getMeetInviteCallback();
        if (meet == null || cb == null) {
            return false;
        }
        post(new Runnable() {
            @Override
            public void run() {
                cb.onInviteToMeet(meet.getMeetID(), meet.getSessionID(), new Bundle());
            }
        });
        return true;
    }

    // ------------------------------------------------------------------ helpers

    private void requireValidAccount() {
        if (!created) {
            throw new MXException.AccountManagerIsNotValid("MXAccountManager.createInstance was not called");
        }
        if (user == null) {
            throw new MXException.AccountManagerIsNotValid("no user is linked");
        }
    }

    private boolean addMembers(MXGroupChatSession s, List<String> uniqueIds) {
        boolean changed = false;
        if (uniqueIds != null) {
            for (String id : uniqueIds) {
                changed |= s.addMember(id);
            }
        }
        return changed;
    }

    private String displayName(String uniqueId) {
        MXSDKConfig.MXProfileInfo p = profiles.get(uniqueId);
        String name = p == null ? "" : ((p.firstName == null ? "" : p.firstName) + " "
                + (p.lastName == null ? "" : p.lastName)).trim();
        return name.isEmpty() ? uniqueId : name;
    }

    private void notifyCreated(final MXGroupChatSession s) {
        final MXGroupChatSessionCallback cb = sessionCallback;
        if (cb != null && user != null && s.hasMember(user.userIdentity)) {
            post(new Runnable() {
                @Override
                public void run() {
                    cb.onGroupChatSessionCreated(s);
                }
            });
        }
    }

    private void notifyUpdated(final MXGroupChatSession s) {
        final MXGroupChatSessionCallback cb = sessionCallback;
        if (cb != null && user != null && s.hasMember(user.userIdentity)) {
            post(new Runnable() {
                @Override
                public void run() {
                    cb.onGroupChatSessionUpdated(s);
                }
            });
        }
    }

    private void notifyDeleted(final MXGroupChatSession s) {
        final MXGroupChatSessionCallback cb = sessionCallback;
        if (cb != null && user != null && s.hasMember(user.userIdentity)) {
            post(new Runnable() {
                @Override
                public void run() {
                    cb.onGroupChatSessionDeleted(s);
                }
            });
        }
    }

    private void post(Runnable r) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(r);
    }
}
