/*
 * Stand-in for the chat and meeting service behind the Belrazo chat SDK's public API
 * (MXAccountManager, MXChatManager, the MXUICustomizer hooks); no registry here serves the
 * SDK, and its server is not rebuilt. This one class does the work in memory: the linked user
 * and profiles, the chats and meets with their members, messages and unread counts, and the
 * live meets' state. Listeners and the session callback are called on the main thread.
 *
 * The app's meet calls go through the SDK's own meet manager (LiveMeetManager) and its engine;
 * the "Meets" part below is the meets' server, which the engine's stand-ins act on.
 *
 * The SDK's own screens (chat, meet) are not rebuilt either; the "Screens" part holds what a tap
 * in them would do, so that the hooks the app sets through MXUICustomizer are called where the
 * SDK would call them.
 */
package com.belrazo.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belrazo.binder.sdk.InviteToChatCallback;
import com.belrazo.binder.sdk.InviteToMeetCallback;
import com.belrazo.binder.sdk.MXException;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.OnEndMeetListener;
import com.belrazo.binder.sdk.UserProfileCallback;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VoipProvider;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class InMemoryChatService {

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
            leaveOrEndMeetInProgress();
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
        live.remove(sessionId);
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
    //
    // What the SDK's server holds of the meets: each meet is in the list with its members and
    // participants; a live meet also has a presenter, pages, the page shared and properties. The
    // app's meet calls go through the SDK's meet manager (LiveMeetManager) and its engine, whose
    // stand-ins (LiveSessionInteractorImpl, UserCapInteractorImpl, the binder SDK of binderSdk())
    // act here for the member given.

    /** The type of a screen share's page, and of a whiteboard's. */
    public static final int PAGE_SCREEN_SHARE = 80;
    public static final int PAGE_WHITEBOARD = 10;

    /** A live meet's state, by the meet's session id (the id of its binder). */
    private static final class Live {
        final MXGroupChatSession meet;
        String presenter;
        String sharedPage;
        final Map<String, Integer> pageTypes = new HashMap<String, Integer>();
        final Map<String, String> firstPages = new HashMap<String, String>();
        final Map<String, Object> properties = new HashMap<String, Object>();
        final Map<String, SessionRoster> rosters = new HashMap<String, SessionRoster>();

        Live(MXGroupChatSession meet) {
            this.meet = meet;
        }

        SessionRoster roster(String uniqueId) {
            SessionRoster r = rosters.get(uniqueId);
            if (r == null) {
                r = new SessionRoster(uniqueId);
                rosters.put(uniqueId, r);
            }
            return r;
        }
    }

    private final Map<String, Live> live = new HashMap<String, Live>();
    private OnEndMeetListener endMeetListener;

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

    /** The linked user starts a meet with the topic given; null when no user is linked. */
    public synchronized MXGroupChatSession startLiveMeet(String topic) {
        if (!created || user == null) {
            return null;
        }
        MXGroupChatSession meet = newMeet(user.userIdentity, topic, null);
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
        live.put(meet.getSessionID(), new Live(meet));
        return meet;
    }

    /** The member joins the meet with this meet id; null when there is no such meet. */
    public synchronized MXGroupChatSession joinLiveMeet(String meetId, String uniqueId) {
        MXGroupChatSession meet = findMeet(meetId);
        if (meet == null || TextUtils.isEmpty(uniqueId)) {
            return null;
        }
        boolean changed = meet.addMember(uniqueId);
        changed |= meet.addParticipant(uniqueId);
        if (changed) {
            notifyUpdated(meet);
        }
        return meet;
    }

    /** The host ends the meet for all: it leaves the list. False when the member is not its host. */
    public synchronized boolean endLiveMeet(String binderId, String uniqueId) {
        Live m = live.get(binderId);
        if (m == null || !m.meet.getOwnerID().equals(uniqueId)) {
            return false;
        }
        live.remove(binderId);
        sessions.remove(binderId);
        notifyDeleted(m.meet);
        return true;
    }

    /** The member leaves the meet, which goes on for the others. False when not in it. */
    public synchronized boolean leaveLiveMeet(String binderId, String uniqueId) {
        Live m = live.get(binderId);
        if (m == null || !m.meet.removeParticipant(uniqueId)) {
            return false;
        }
        if (uniqueId.equals(m.presenter)) {
            m.presenter = null;
        }
        notifyUpdated(m.meet);
        return true;
    }

    /** Adds members to the live meet; false when there is no such meet. */
    public synchronized boolean inviteToLiveMeet(String binderId, List<String> uniqueIds) {
        Live m = live.get(binderId);
        if (m == null) {
            return false;
        }
        if (addMembers(m.meet, uniqueIds)) {
            notifyUpdated(m.meet);
        }
        return true;
    }

    /** A participant's entry in the live meet, or null when not in it. */
    public synchronized SessionRoster roster(String binderId, String uniqueId) {
        Live m = live.get(binderId);
        return m == null || !m.meet.participantIds().contains(uniqueId) ? null : m.roster(uniqueId);
    }

    /** The live meet's participants (empty when it has ended). */
    public synchronized List<Participant> participants(String binderId) {
        List<Participant> all = new ArrayList<Participant>();
        Live m = live.get(binderId);
        if (m != null) {
            for (String id : m.meet.participantIds()) {
                all.add(m.roster(id));
            }
        }
        return all;
    }

    /** The unique id of the live meet's presenter, or null. */
    public synchronized String presenter(String binderId) {
        Live m = live.get(binderId);
        return m == null ? null : m.presenter;
    }

    /** A participant becomes the presenter; false when not in the live meet. */
    public synchronized boolean setPresenter(String binderId, String uniqueId) {
        if (roster(binderId, uniqueId) == null) {
            return false;
        }
        live.get(binderId).presenter = uniqueId;
        return true;
    }

    /** The type of a page of the live meet; 0 for no such page. */
    public synchronized int pageType(String binderId, String pageId) {
        Live m = live.get(binderId);
        Integer type = m == null || pageId == null ? null : m.pageTypes.get(pageId);
        return type == null ? 0 : type;
    }

    /** The id of the first page of a file of the live meet, or null. */
    public synchronized String firstPageOf(String binderId, String fileId) {
        Live m = live.get(binderId);
        return m == null || fileId == null ? null : m.firstPages.get(fileId);
    }

    /** The id of the page the live meet shares, or null. */
    public synchronized String sharedPage(String binderId) {
        Live m = live.get(binderId);
        return m == null ? null : m.sharedPage;
    }

    /** The presenter shares a page of the meet; false for anyone else or an unknown page. */
    public synchronized boolean sharePage(String binderId, String uniqueId, String pageId) {
        Live m = presenting(binderId, uniqueId);
        if (m == null || !m.pageTypes.containsKey(pageId)) {
            return false;
        }
        m.sharedPage = pageId;
        return true;
    }

    /**
     * The presenter stops sharing the page shared; with screenShare, also the screen share: its
     * page and its conference go. False for anyone else.
     */
    public synchronized boolean stopSharing(String binderId, String uniqueId, boolean screenShare) {
        Live m = presenting(binderId, uniqueId);
        if (m == null) {
            return false;
        }
        if (screenShare) {
            m.pageTypes.values().remove(PAGE_SCREEN_SHARE);
            m.properties.keySet().removeAll(Arrays.asList("desktop_share_is_in_progress", "desktop_share_id",
                    "desktop_share_conf_id", "desktop_share_conf_token", "desktop_share_conf_ip", "desktop_share_conf_port"));
        }
        m.sharedPage = null;
        return true;
    }

    /** The presenter marks the screen share as going on (started, paused, resumed) or not. */
    public synchronized boolean setScreenShareInProgress(String binderId, String uniqueId, boolean inProgress) {
        Live m = presenting(binderId, uniqueId);
        if (m != null) {
            m.properties.put("desktop_share_is_in_progress", inProgress);
        }
        return m != null;
    }

    /** The live meet when the member presents in it, else null. */
    private Live presenting(String binderId, String uniqueId) {
        Live m = live.get(binderId);
        return m != null && m.presenter != null && m.presenter.equals(uniqueId) ? m : null;
    }

    /**
     * The SDK's request channel and the live meets' properties, as the meet engine's providers
     * use them; answers come on the main thread.
     */
    public MxBinderSdk binderSdk() {
        return new MxBinderSdk() {
            @Override
            public boolean getPropertyBoolValue(String binderId, String itemId, String key) {
                return Boolean.TRUE.equals(property(binderId, key));
            }

            @Override
            public long getPropertyLongValue(String binderId, String itemId, String key) {
                Object value = property(binderId, key);
                return value instanceof Number ? ((Number) value).longValue() : 0;
            }

            @Override
            public String getPropertyStringValue(String binderId, String itemId, String key) {
                Object value = property(binderId, key);
                return value == null ? "" : value.toString();
            }

            @Override
            public String getUserId() {
                return myUserId();
            }

            @Override
            public void sendRequest(final JsonRequest request, final OnResponseListener listener) {
                final JsonResponse response = answer(request);
                if (listener != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(response, request.getRequestId());
                        }
                    });
                }
            }
        };
    }

    private synchronized Object property(String binderId, String key) {
        Live m = live.get(binderId);
        return m == null ? null : m.properties.get(key);
    }

    /** The server's answer to a request about a live meet the linked user is in. */
    private synchronized JsonResponse answer(JsonRequest request) {
        Live m = live.get(request.getObjectId());
        if (user == null || m == null || !m.meet.participantIds().contains(user.userIdentity)) {
            return new JsonResponse(false, ERROR_NOT_FOUND, "not in meet " + request.getObjectId());
        }
        JsonResponse ok = new JsonResponse(true, OK, "");
        String type = String.valueOf(request.getType());
        if (type.equals("CREATE_AND_START_DESKTOP_SHARING")) {
            if (!user.userIdentity.equals(m.presenter)) {
                return new JsonResponse(false, ERROR_CONFLICT, "not the presenter");
            }
            String page = newPage(m, PAGE_SCREEN_SHARE);
            m.sharedPage = page;
            m.properties.put("desktop_share_id", UUID.randomUUID().toString());
            m.properties.put("desktop_share_conf_id", UUID.randomUUID().toString());
            m.properties.put("desktop_share_conf_token", UUID.randomUUID().toString());
            m.properties.put("desktop_share_conf_ip", Uri.parse(ApplicationDelegate.getInstance().getDomainUrl()).getHost());
            m.properties.put("desktop_share_conf_port", 443L);
            ok.getDatas().put("page_id", page);
        } else if (type.equals("CREATE_FILE") && "whiteboard".equals(request.getDataItem("type"))) {
            String file = UUID.randomUUID().toString();
            String page = newPage(m, PAGE_WHITEBOARD);
            m.firstPages.put(file, page);
            JSONArray items = new JSONArray();
            items.put(new JSONObject(Collections.singletonMap("item_id", file)));
            items.put(new JSONObject(Collections.singletonMap("item_id", page)));
            ok.getDatas().put("file_id", items.toString());
        } else if (!Arrays.asList("JOIN_AUDIO", "LEAVE_AUDIO", "MUTE", "UNMUTE", "JOIN_VIDEO", "LEAVE_VIDEO").contains(type)) {
            return new JsonResponse(false, ERROR_NOT_FOUND, "unknown request " + type);
        }
        return ok;
    }

    private String newPage(Live m, int type) {
        String page = UUID.randomUUID().toString();
        m.pageTypes.put(page, type);
        return page;
    }

    /** The app's end-meeting listener: called when the meet in progress ends or is left. */
    synchronized void setEndMeetListener(OnEndMeetListener listener) {
        endMeetListener = listener;
    }

    /**
     * Ends the meet in progress through the SDK's meet manager: the host ends it for all, anyone
     * else leaves it; then the end-meeting listener hears of it. False when no meet is in progress.
     */
    private boolean leaveOrEndMeetInProgress() {
        if (!LiveMeetManager.isMeetInProgress()) {
            return false;
        }
        final String meetId = LiveMeetManager.getInst().getMeetId();
        final OnEndMeetListener listener = endMeetListener;
        return LiveMeetManager.getInst().leaveOrEndMeet(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onMeetEnded(meetId);
                        }
                    }
                });
            }

            @Override
            public void onFailed(final SessionError error) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onMeetEndFailed(error.getErrorCode(), error.getErrorMessage());
                        }
                    }
                });
            }
        });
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
        final MXGroupChatSession meet = LiveMeetManager.isMeetInProgress()
                ? findMeet(LiveMeetManager.getInst().getMeetId()) : null;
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

    /*
     * The meet screen's other taps go to the SDK's meet manager, as the screen's buttons do; each
     * is false when no meet is in progress. What they lead to is read from LiveMeetManager.
     */

    /** "End" (the host: for all) or "Leave" is tapped: the end-meeting listener hears of it. */
    public boolean tapLeaveOrEndMeet() {
        return leaveOrEndMeetInProgress();
    }

    /** "Join audio", muted or not. */
    public boolean tapJoinAudio(final boolean muted) {
        return inMeet(meets -> meets.joinAudio(muted));
    }

    /** "Mute" or "Unmute"; false also when audio is not joined. */
    public boolean tapMute(boolean mute) {
        VoipProvider voip = LiveMeetManager.isMeetInProgress() ? LiveMeetManager.getInst().getVoipProvider() : null;
        if (voip != null && mute) {
            voip.muteSelf(null);
        } else if (voip != null) {
            voip.unmuteSelf(null);
        }
        return voip != null;
    }

    /** "Leave audio". */
    public boolean tapLeaveAudio() {
        return inMeet(LiveMeetManager::leaveAudio);
    }

    /** "Join video". */
    public boolean tapJoinVideo() {
        return inMeet(meets -> meets.joinVideo(null));
    }

    /** "Camera" on (the front one) or off. */
    public boolean tapCamera(boolean on) {
        return on ? inMeet(meets -> meets.turnOnMyVideo(CameraCapture.VideoCaptureSource.Front, null))
                : inMeet(meets -> meets.turnOffMyVideo(null));
    }

    /** "Leave video". */
    public boolean tapLeaveVideo() {
        return inMeet(LiveMeetManager::leaveVideo);
    }

    /** "Share screen" to start this side's screen share, or "Stop sharing" to quit it. */
    public boolean tapShareScreen(boolean start) {
        return start ? inMeet(meets -> meets.startScreenShare(null)) : inMeet(meets -> meets.quitScreenShare(null));
    }

    /** "Whiteboard" with the title given: it is made and shared. */
    public boolean tapShareWhiteboard(final String title) {
        return inMeet(meets -> meets.startShareWhiteBoard(title, null));
    }

    /** "End presenting" of the file or whiteboard shared. */
    public boolean tapEndPresenting() {
        return inMeet(meets -> meets.endFilePresenting(null));
    }

    private interface MeetTap {
        void on(LiveMeetManager meets);
    }

    private static boolean inMeet(MeetTap tap) {
        if (!LiveMeetManager.isMeetInProgress()) {
            return false;
        }
        tap.on(LiveMeetManager.getInst());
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

    /** Runs r on the main thread, after the current call has returned. */
    public void post(Runnable r) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(r);
    }
}
