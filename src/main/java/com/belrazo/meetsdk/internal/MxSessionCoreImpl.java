/*
 * Runs a live meeting session on top of a LiveSessionInteractor and an MxBinderSdk. It starts or
 * joins the meet, creates one provider per feature on request (chat, VoIP audio, video, screen
 * share, file presenting), and sends host actions such as mute and recording state as JsonRequests
 * through the SDK. The constructor builds the interactor and registers this object as its session,
 * roster and component listener, so interactor events come back here. From here they go to the
 * session, lifecycle and role listeners and to each live component. The sessionValid flag gates
 * most public actions and is set from outside through setSessionValid. After cleanup the
 * interactor is gone and most queries fall back to empty defaults.
 */
package com.belrazo.meetsdk.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.model.interactor.LiveSessionInteractorImpl;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ChatProvider;
import com.belrazo.meetsdk.FilePresentingProvider;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.ScreenShareProvider;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.meetsdk.audio.AudioProviderImpl;
import com.belrazo.meetsdk.audio.MxVoipProvider;
import com.belrazo.meetsdk.chat.ChatProviderImpl;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.fileshare.FilePresentingProviderImpl;
import com.belrazo.meetsdk.fileshare.MxFilePresentingProvider;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;
import com.belrazo.meetsdk.screenshare.ScreenShareProviderImpl;
import com.belrazo.meetsdk.video.MxVideoProvider;
import com.belrazo.meetsdk.video.MxVideoProviderImp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts both as the public MxSession and as the internal MxSessionProvider, and also receives the
 * interactor's callbacks. Provider fields and the components list must change together: each join
 * adds its provider to the list, and each reset removes it, cleans it up and nulls the field.
 */
public class MxSessionCoreImpl extends MxSession implements LiveSessionInteractor.OnComponentStartedListener,
        LiveSessionInteractor.OnLiveSessionEventListener,
        LiveSessionInteractor.OnSessionRosterEventsListener, MxSessionProvider {
    private static final String TAG = MxSessionCoreImpl.class.getSimpleName();
    /**
     * Caller-facing listener. It is captured on each joinSession call and gets participant,
     * recording, reconnect and component-start events.
     */
    private MxSession.OnSessionEventListener sessionEventListener;
    /**
     * Internal lifecycle listener. It is told when the session ends, whether through quit, force
     * end, a server-side end or a reconnect timeout.
     */
    private MxSessionProvider.OnLifeCycleEventListener lifeCycleEventListener;
    private MxSessionProvider.OnRosterRoleChangedListener rosterRoleChangedListener;
    /**
     * Gets elapsed time, the first session update and expiry events. It is set through
     * setMxSessionEventListener.
     */
    private MxSessionProvider.MxSessionEventListener mxSessionEventListener;
    private MxBinderSdk binderSdk;
    /**
     * Owns the connection to the meet. It is created in initSdk and nulled in cleanup, so every
     * method that reaches it after cleanup has to guard against null.
     */
    private LiveSessionInteractor liveSessionInteractor;

    /**
     * At most one provider of each kind exists at a time. A non-null field makes the matching join
     * fail at once, and the field returns to null through its reset method when the feature leaves
     * or its join fails.
     */
    private ChatProviderImpl chatProvider;
    private AudioProviderImpl audioProvider;
    private MxVideoProviderImp videoProvider;
    private ScreenShareProviderImpl screenShareProvider;
    private FilePresentingProviderImpl filePresentingProvider;

    //Indicate whether the session valid or not
    private boolean sessionValid = false;
    /**
     * Passed to the audio, video, screen share and file presenting providers when they are
     * created.
     */
    private Context context;
    /**
     * Lets onSessionUpdated notify the listener only once. It starts false in initSdk and becomes
     * true after the first notification.
     */
    private boolean meetInfoUpdated;
    /**
     * Live providers that must hear about disconnect, reconnect and reconnect timeout. The
     * onSession* callbacks iterate over it.
     */
    private ArrayList<MxComponent> components = new ArrayList<>();
    /**
     * Set just before leaveMeet or endMeet is issued. While it is true, onSessionEnded stays
     * silent, because the quit or end path reports the ending itself. A failed endMeet clears it
     * again.
     */
    private boolean sessionEnding = false;

    /**
     * Keeps the context for the media providers and wires up a fresh interactor right away, so the
     * object is ready for joinSession after construction.
     */
    public MxSessionCoreImpl(Context context, MxBinderSdk binderSdk) {
        MxLogger.d(TAG, "MxSessionCoreImpl context=" + context);
        this.context = context;
        initSdk(binderSdk);
    }

    private void initSdk(MxBinderSdk binderSdk) {
        MxLogger.w(TAG, "init sdk=" + binderSdk);
        this.binderSdk = binderSdk;
        liveSessionInteractor = new LiveSessionInteractorImpl();
        // Passes this object twice, as the session event listener and as the roster listener. The
        // next line adds it as the component listener, so all three kinds of interactor events
        // arrive here.
        liveSessionInteractor.init(binderSdk, this, this);
        liveSessionInteractor.setOnComponentStatusListener(this);
        meetInfoUpdated = false;
    }

    @Override
    public void cleanup() {
        logAtLevel(MxLogger.LogLevel.DEBUG, "cleanup");
        sessionValid = false;
        if (liveSessionInteractor != null) {
            liveSessionInteractor.cleanup();
            liveSessionInteractor = null;
        }

        clearComponents();
        components.clear();

        sessionEventListener = null;
        lifeCycleEventListener = null;
        binderSdk = null;
    }

    /**
     * Adapts the public SessionConfig into the internal MxSessionConfig and hands off to the
     * overload below, which does the real work.
     */
    @Override
    public void joinSession(MxSessionProvider.SessionConfig sessionConfig, @NonNull ApiCallback<String> callback,
                            @NonNull MxSession.OnSessionEventListener eventListener) {
        MxLogger.w(TAG, "joinSession with SessionConfig");

        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig(sessionConfig);
        joinSession(config, callback, eventListener);
    }

    @Override
    public void setSessionValid(boolean isValid) {
        sessionValid = isValid;
    }

    @Override
    public void joinSession(MxSessionProvider.MxSessionConfig config, final ApiCallback<String> callback,
                            MxSession.OnSessionEventListener eventListener) {
        logAtLevel(MxLogger.LogLevel.DEBUG, "joinSession config=" + config + " callback=" + callback);
        sessionEventListener = eventListener;
        // An empty sessionId means start a meet. meetBinderId takes precedence over
        // originalBinderId, and only the meetBinderId path passes autoRecordEnabled. With neither
        // id set, an instant meet is started from the topic alone. A non-empty sessionId joins
        // that meet under config.username.
        if (TextUtils.isEmpty(config.sessionId)) {
            MxLogger.d(TAG, "joinSession(), start Meet");
            if (!TextUtils.isEmpty(config.meetBinderId)) {
                MxLogger.d(TAG, "joinSession(), in a binder, binderId="+config.meetBinderId);
                // Every callback in this method turns the interactor's error code and message into
                // a SessionError through SessionErrorImp.getError. When no callback was given, the
                // failure is only logged.
                liveSessionInteractor.startMeet(config.topic, config.meetBinderId, config.autoRecordEnabled,
                        new Interactor.Callback<String>() {
                            @Override
                            public void onCompleted(String sessionKey) {
                                if (callback != null) {
                                    callback.onCompleted(sessionKey);
                                }

                                logAtLevel(MxLogger.LogLevel.DEBUG, "Session is started sessionKey=" + sessionKey);
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                if (callback != null) {
                                    callback.onFailed(SessionErrorImp.getError(errorCode, errorMessage));
                                } else {
                                    MxLogger.e(TAG, "Session failed to start code" + errorCode + " message=" + errorMessage);
                                }
                            }
                        });
            } else if (!TextUtils.isEmpty(config.originalBinderId)) {
                MxLogger.d(TAG, "joinSession(), in a binder, originalBinderId=" + config.originalBinderId);
                liveSessionInteractor.startMeet(config.topic, config.originalBinderId, new Interactor.Callback<String>() {
                    @Override
                    public void onCompleted(String sessionKey) {
                        if (callback != null) {
                            callback.onCompleted(sessionKey);
                        }

                        logAtLevel(MxLogger.LogLevel.DEBUG, "Session is started sessionKey=" + sessionKey);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (callback != null) {
                            callback.onFailed(SessionErrorImp.getError(errorCode, errorMessage));
                        } else {
                            MxLogger.e(TAG, "startMeet failed, code=" + errorCode + " message=" + errorMessage);
                        }
                    }
                });
            } else {
                MxLogger.d(TAG, "joinSession(), instant Session");
                // In the instant path the success log is written only when there is no callback.
                // The other paths log in both cases.
                liveSessionInteractor.startMeet(config.topic, new Interactor.Callback<String>() {
                    @Override
                    public void onCompleted(String sessionKey) {
                        if (callback != null) {
                            callback.onCompleted(sessionKey);
                        } else {
                            logAtLevel(MxLogger.LogLevel.DEBUG, "Session is started sessionKey=" + sessionKey);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (callback != null) {
                            callback.onFailed(SessionErrorImp.getError(errorCode, errorMessage));
                        } else {
                            MxLogger.w(TAG, "startMeet failed code=" + errorCode + " message=" + errorMessage);
                        }
                    }
                });
            }
        } else {
            MxLogger.d(TAG, "joinSession(), an existed session, sessionId="+config.sessionId);
            // Joining an existing meet: the callback receives the session key returned by the
            // interactor.
            liveSessionInteractor.joinMeet(config.sessionId, config.username, new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String sessionKey) {
                    if (callback != null) {
                        callback.onCompleted(sessionKey);
                    }

                    logAtLevel(MxLogger.LogLevel.DEBUG, "Session is joined sessionKey=" + sessionKey);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(errorCode, errorMessage));
                    } else {
                        MxLogger.w(TAG, "joinMeet failed code=" + errorCode + " message=" + errorMessage);
                    }
                }
            });
        }
    }

    @Override
    public void joinChat(final ChatProvider.OnChatEventListener listener, final ApiCallback<ChatProvider> callback) throws Exception {
        postServerLog(TAG, "joinChat mSessionValid=" + sessionValid);
        MxSessionManager.assertNonMainThread();

        if (callback == null || listener == null) {
            postServerLog(TAG, "joinChat Callback and listen can not be null while join component!");
            throw new Exception("Callback and listen can not be null while join component!");
        }

        // Every join and host action uses the same error (259) when sessionValid is false.
        if (!sessionValid) {
            callback.onFailed(SessionErrorImp.getError(259));
            MxLogger.e(TAG, "Join chat failed because of invalid session");
            return;
        }

        // A second joinChat while one chat provider exists fails with its own already-in-progress
        // code and leaves the existing provider untouched.
        if (chatProvider != null) {
            callback.onFailed(SessionErrorImp.getError(1537));
            logAtLevel(MxLogger.LogLevel.ERROR, "joinChat chat_already_in_progress");
            return;
        }

        logAtLevel(MxLogger.LogLevel.DEBUG, "joinChat start");
        // The provider is registered in components before the async join is issued. That way a
        // reconnect event that arrives while the join is pending still reaches it.
        chatProvider = new ChatProviderImpl(binderSdk, liveSessionInteractor);
        components.add(chatProvider);

        // When the chat leaves later, the provider is dropped from components and the field is
        // nulled, which allows a new joinChat.
        chatProvider.setChatLeftListener(new ChatProviderImpl.OnChatLeftListener() {
            @Override
            public void onChatLeft() {
                resetChatProvider();
            }
        });

        chatProvider.joinChat(listener, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void response) {
                // Hands back the provider field itself. If the field has been reset in the
                // meantime, this is null.
                callback.onCompleted(chatProvider);
                logAtLevel(MxLogger.LogLevel.DEBUG, "joinChat completed");
            }

            @Override
            public void onFailed(SessionError error) {
                // A failed join resets the provider before the callback runs, so the caller may
                // retry from inside onFailed.
                resetChatProvider();
                callback.onFailed(error);
                logAtLevel(MxLogger.LogLevel.ERROR, "joinChat failed");
            }
        });
    }

    @Override
    public void joinAudioWithVoip(final boolean muted, VoipProvider.OnVoipEventListener listener, final ApiCallback<VoipProvider> callback) throws Exception {
        postServerLog(TAG, "joinAudioWithVoip isMuted=" + muted);

        MxSessionManager.assertNonMainThread();

        if (callback == null || listener == null) {
            throw new Exception("Callback and listen can not be null while join component!");
        }

        if (!sessionValid) {
            callback.onFailed(SessionErrorImp.getError(259));
            MxLogger.e(TAG, "Join audio with voip failed because of invalid session");
            return;
        }

        if (audioProvider != null) {
            callback.onFailed(SessionErrorImp.getError(1026));
            return;
        }

        logAtLevel(MxLogger.LogLevel.DEBUG, "joinAudioWithVoip start");
        audioProvider = new AudioProviderImpl(context);
        components.add(audioProvider);
        // initWith connects the new provider to the same SDK and interactor. It must run before
        // joinVoip below.
        audioProvider.initWith(binderSdk, liveSessionInteractor);

        // When VoIP leaves, this clears the audio slot so that a later joinAudioWithVoip can
        // create a new provider.
        audioProvider.setOnLeftListener(new MxVoipProvider.OnVoipLeftListener() {
            @Override
            public void onVoipLeft(VoipProvider voipProvider) {
                postServerLog(TAG, "onVoipLeft");
                resetAudioProvider();
            }
        });

        // Carries the caller's mute choice into the VoIP join. After success the same choice is
        // copied into the local roster.
        AudioProviderImpl.VoipConfig config = new AudioProviderImpl.VoipConfig();
        config.isMuted = muted;
        audioProvider.joinVoip(config, listener, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void response) {
                if (liveSessionInteractor != null) {
                    // Records the requested mute state on the local roster so that it matches the
                    // VoIP state at once, without waiting for a roster update. For example,
                    // muted=true gives Participant.VoipStatus.Mute. This is skipped if cleanup has
                    // already nulled the interactor.
                    SessionRoster sessionRoster = (SessionRoster) liveSessionInteractor.getMyRoster();
                    sessionRoster.setSelfVoipStatus(muted ? Participant.VoipStatus.Mute : Participant.VoipStatus.Unmute);
                }
                callback.onCompleted(audioProvider);
                logAtLevel(MxLogger.LogLevel.DEBUG, "Join audio with voip successfully");
            }

            @Override
            public void onFailed(SessionError error) {
                resetAudioProvider();
                callback.onFailed(error);
                logAtLevel(MxLogger.LogLevel.ERROR, "Join audio failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
            }
        });
    }


    @Override
    public void joinVideo(VideoProvider.OnVideoEventListener listener, final ApiCallback<VideoProvider> callback) throws Exception {
        postServerLog(TAG, "joinAudioWithVoip mSessionValid=" + sessionValid);

        MxSessionManager.assertNonMainThread();

        if (callback == null || listener == null) {
            throw new Exception("Callback and listen can not be null while join component!");
        }

        if (!sessionValid) {
            callback.onFailed(SessionErrorImp.getError(259));
            MxLogger.e(TAG, "Join video failed because of invalid session");
            return;
        }

        if (videoProvider != null) {
            callback.onFailed(SessionErrorImp.getError(1282));
            return;
        }

        logAtLevel(MxLogger.LogLevel.DEBUG, "joinVideo start");
        videoProvider = new MxVideoProviderImp(context);
        components.add(videoProvider);
        videoProvider.initWith(binderSdk, liveSessionInteractor);

        // If the video leaves, the provider is reset so that joinVideo can be called again.
        videoProvider.setOnLeftListener(new MxVideoProvider.OnVideoLeftListener() {
            @Override
            public void onVideoLeft(@NonNull VideoProvider videoProvider) {
                postServerLog(TAG, "onVideoLeft");
                resetVideoProvider();
            }
        });

        videoProvider.joinVideo(listener, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void response) {
                callback.onCompleted(videoProvider);
                logAtLevel(MxLogger.LogLevel.DEBUG, "joinVideo successfully");
            }

            @Override
            public void onFailed(SessionError error) {
                resetVideoProvider();
                callback.onFailed(error);
                logAtLevel(MxLogger.LogLevel.ERROR, "Failed to joinVideo and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
            }
        });
    }

    @Override
    public void startScreenShare(ScreenShareProvider.OnScreenShareEventListener listener, final ApiCallback<ScreenShareProvider> callback) throws Exception {
        postServerLog(TAG, "startScreenShare mSessionValid=" + sessionValid);
        MxSessionManager.assertNonMainThread();

        if (callback == null || listener == null) {
            throw new Exception("Callback and listen can not be null while start component!");
        }

        if (!sessionValid) {
            callback.onFailed(SessionErrorImp.getError(259));
            MxLogger.e(TAG, "Start screen share failed because of invalid session");
            return;
        }

        if (screenShareProvider != null) {
            callback.onFailed(SessionErrorImp.getError(514));
            return;
        }

        postServerLog(TAG, "startScreenShare create Provider");
        screenShareProvider = new ScreenShareProviderImpl(context, binderSdk, liveSessionInteractor);
        components.add(screenShareProvider);
        // The stop listener is registered before init and the start call, so a stop that happens
        // during start still clears the slot.
        screenShareProvider.setOnLifeCycleEventListener(new MxScreenShareProvider.OnLifeCycleEventListener() {
            @Override
            public void onScreenShareStopped() {
                MxLogger.w(TAG, "onScreenShareStopped");
                postServerLog(TAG, "onScreenShareStopped");
                resetScreenShareProvider();
            }
        });

        // init must run before startScreenShare or joinScreenShare on a ScreenShareProviderImpl.
        // Both entry points keep this order.
        screenShareProvider.init();
        screenShareProvider.startScreenShare(listener, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void response) {
                callback.onCompleted(screenShareProvider);
                postServerLog(TAG, "Start screen share successfully");
                MxLogger.d(TAG, "StartScreenShare successfully");
            }
            @Override
            public void onFailed(SessionError error) {
                resetScreenShareProvider();
                callback.onFailed(error);

                postServerLog(TAG, "Failed to start screen share and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                MxLogger.e(TAG, "Failed to start screen share and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
            }
        });
    }

    @Override
    public void joinScreenShare(ScreenShareProvider.OnScreenShareEventListener listener, final ApiCallback<ScreenShareProvider> callback) throws Exception {
        postServerLog(TAG, "joinScreenShare mSessionValid=" + sessionValid);
        MxSessionManager.assertNonMainThread();

        if (callback == null || listener == null) {
            throw new Exception("Callback and listen can not be null while join component!");
        }

        if (!sessionValid) {
            callback.onFailed(SessionErrorImp.getError(259));
            MxLogger.e(TAG, "Join screen share failed because of invalid session");
            return;
        }

        if (screenShareProvider != null) {
            callback.onFailed(SessionErrorImp.getError(514));
            return;
        }

        postServerLog(TAG, "joinScreenShare create Provider");
        screenShareProvider = new ScreenShareProviderImpl(context, binderSdk, liveSessionInteractor);
        components.add(screenShareProvider);
        screenShareProvider.setOnLifeCycleEventListener(new MxScreenShareProvider.OnLifeCycleEventListener() {
            @Override
            public void onScreenShareStopped() {
                MxLogger.w(TAG, "onScreenShareStopped");
                postServerLog(TAG, "onScreenShareStopped");
                resetScreenShareProvider();
            }
        });

        screenShareProvider.init();
        screenShareProvider.joinScreenShare(listener, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void response) {
                callback.onCompleted(screenShareProvider);

                postServerLog(TAG, "Join screen share successfully");
                MxLogger.d(TAG, "JoinScreenShare successfully");
            }

            @Override
            public void onFailed(SessionError error) {
                resetScreenShareProvider();
                callback.onFailed(error);
                postServerLog(TAG, "Failed to join screen share and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                MxLogger.e(TAG, "Failed to join screen share and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
            }
        });
    }

    @Override
    public void joinFilePresenting(FilePresentingProvider.OnFilePresentingEventListener listener, final ApiCallback<FilePresentingProvider> callback) throws Exception {
        postServerLog(TAG, "joinFilePresenting mSessionValid=" + sessionValid);
        MxSessionManager.assertNonMainThread();
        MxLogger.d(TAG, "joinFilePresenting listener=" + listener);
        if (callback == null || listener == null) {
            throw new Exception("Callback and listen can not be null while join component!");
        }

        if (!sessionValid) {
            callback.onFailed(SessionErrorImp.getError(259));
            MxLogger.e(TAG, "Join file presenting failed because of invalid session");
            return;
        }

        if (filePresentingProvider != null) {
            callback.onFailed(SessionErrorImp.getError(769));
            return;
        }

        filePresentingProvider = new FilePresentingProviderImpl(context, binderSdk, liveSessionInteractor);
        components.add(filePresentingProvider);
        // When presenting stops, the provider is reset so that it can be joined again.
        filePresentingProvider.setLifecycleListener(new MxFilePresentingProvider.OnLifecycleEventListener() {
            @Override
            public void onFilePresentingStopped() {
                MxLogger.w(TAG, "onFilePresentingStopped");
                resetFilePresentingProvider();
            }
        });

        filePresentingProvider.init();
        filePresentingProvider.joinShare(listener, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                callback.onCompleted(filePresentingProvider);

                MxLogger.d(TAG, "JoinFilePresenting successfully");
                postServerLog(TAG, "JoinFilePresenting successfully");
            }

            @Override
            public void onFailed(SessionError error) {
                resetFilePresentingProvider();
                callback.onFailed(error);
                postServerLog(TAG, "Failed to join File presenting and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                MxLogger.e(TAG, "Failed to join File presenting and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
            }
        });
    }

    @Override
    public void mutePeers(List<Participant> participants, final ApiCallback<Void> callback) {
        if (failIfNotMainThread("Mute peers failed because of not in main thread", callback)) {
            return;
        }

        if (!sessionValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }

            MxLogger.e(TAG, "Mute peers failed because of invalid session");
            return;
        }

        // A null or empty list fails with error 2 before anything is sent.
        if (participants == null || participants.size() == 0) {
            MxLogger.e(TAG, "Mute peers failed because of participant list is empty");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(2));
            }
            return;
        }

        JsonRequest req = new JsonRequest("MUTE");
        req.setObjectId(liveSessionInteractor.getBinderId());
        req.setRequestId(UUID.randomUUID().toString());

        List<String> rosters = new ArrayList<>();
        // Each Participant is cast to SessionRoster to get its roster id. For example, two
        // participants give roster_ids of two ids in list order.
        for (Participant par : participants) {
            rosters.add(((SessionRoster) par).getId());
        }
        req.addDataItem("roster_ids", rosters);
        // The listener may be called more than once. It completes on success, fails only when the
        // response is marked done without success, and ignores other responses.
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    } else {
                        MxLogger.d(TAG, "Mute peers successfully");
                    }
                } else if (response.isRequestDone()) {
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(response.getErrorCode(), response.getErrorDescription()));
                    } else {
                        MxLogger.e(TAG, "Failed to mute peers and error code is" + response.getErrorCode() + ", error message is " + response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void unmutePeers(List<Participant> participants, final ApiCallback<Void> callback) {
        if (failIfNotMainThread("unmute peers failed because of not in main thread", callback)) {
            return;
        }

        if (!sessionValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }

            MxLogger.e(TAG, "unmute peers failed because of invalid session");
            return;
        }

        if (participants == null || participants.size() == 0) {
            MxLogger.e(TAG, "Unmute peers failed because of invalid participant list");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(2));
            }
            return;
        }

        JsonRequest req = new JsonRequest("UNMUTE");
        req.setObjectId(liveSessionInteractor.getBinderId());
        req.setRequestId(UUID.randomUUID().toString());

        List<String> rosters = new ArrayList<>();
        for (Participant par : participants) {
            rosters.add(((SessionRoster) par).getId());
        }
        req.addDataItem("roster_ids", rosters);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    } else {
                        MxLogger.d(TAG, "unmutePeers successfully");
                    }
                } else if (response.isRequestDone()) {
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(response.getErrorCode(), response.getErrorDescription()));
                    } else {
                        MxLogger.e(TAG, "Failed to unmute peers and error code is " + response.getErrorCode() + ", error message is " + response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void muteAllPeers(final ApiCallback<Void> callback) {
        if (failIfNotMainThread("mute all peers failed because of not in main thread", callback)) {
            return;
        }

        MxLogger.d(TAG, "muteOthers()");
        if (!sessionValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }

            MxLogger.e(TAG, "Mute all failed because of invalid session");
            return;
        }

        JsonRequest req = new JsonRequest("MUTE_ALL");
        req.setObjectId(liveSessionInteractor.getBinderId());
        req.setRequestId(UUID.randomUUID().toString());
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    MxLogger.d(TAG, "muteOthers muteAllPeers successfully!");
                    if (callback != null) {
                        callback.onCompleted(null);
                    } else {
                        MxLogger.d(TAG, "Mute all peers successfully");
                    }
                } else if (response.isRequestDone()) {
                    MxLogger.e(TAG, "onResponse, fail to muteAllPeers...");
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(response.getErrorCode(), response.getErrorDescription()));
                    } else {
                        MxLogger.e(TAG, "Failed to mute all peers and error code is " +
                                response.getErrorCode() + ", error message is " + response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void setParticipantTag(Participant participant, int tag, final ApiCallback<Void> callback) {
        if (failIfNotMainThread("setParticipantTag failed because of not in main thread", callback)) {
            return;
        }

        if (!sessionValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }

            MxLogger.e(TAG, "set participant tag failed because of invalid session");
            return;
        }

        if (participant == null) {
            MxLogger.e(TAG, "set participant tag failed because of null participant");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(2));
            }
            return;
        }

        JsonRequest req = new JsonRequest("ROSTER_SET_TAG");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(((SessionRoster) participant).getObjectId());
        req.setItemId(((SessionRoster) participant).getId());
        req.addDataItem("tag", String.valueOf(tag));
        // The response is not inspected here. The callback hears only about the main-thread,
        // session and null-participant failures above.
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
            }
        });
    }

    @Override
    public void startRecording(final ApiCallback<String> callback) {
        postServerLog(TAG, "startRecording mSessionValid=" + sessionValid);
        if (!MxSessionManager.isInMainThread()) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(5));
            }

            MxLogger.e(TAG, "startRecording failed not in main thread");
            return;
        }

        if (!sessionValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }

            MxLogger.e(TAG, "Start recording failed because of invalid session");
            return;
        }
        MxLogger.w(TAG, "startRecording callback=" + callback);
        // Recording can only start from STOPPED. If the interactor reports STARTED, PAUSED or
        // RESUMED, the call fails with 1793 and nothing is sent.
        if (MxSessionProvider.MxRecordingStatus.valueOf(liveSessionInteractor.getRecordingState()) !=
                MxSessionProvider.MxRecordingStatus.STOPPED) {
            if (callback != null)
                callback.onFailed(SessionErrorImp.getError(1793));
            return;
        }
        // This takes two steps. First the state is set to STARTED, and only after the server
        // accepts it is the recording URL fetched. The callback gets the URL, or 1794 if the fetch
        // fails, or the error from setting the state.
        setRecordingState(MxSessionProvider.MxRecordingStatus.STARTED, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                MxLogger.d(TAG, "Start recording successfully!");
                liveSessionInteractor.fetchRecordingUrl(new Interactor.Callback<String>() {
                    @Override
                    public void onCompleted(String url) {
                        MxLogger.d(TAG, "Get recording url successfully and url is " + url);
                        if (callback != null) {
                            callback.onCompleted(url);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        MxLogger.e(TAG, "Fail to get the recording url and error code is " + errorCode + ", error message is " + message);
                        if (callback != null) {
                            callback.onFailed(SessionErrorImp.getError(1794, message));
                        }
                    }
                });
            }

            @Override
            public void onFailed(SessionError error) {
                MxLogger.e(TAG, "Fail to start recording and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    @Override
    public void pauseRecording(ApiCallback<Void> callback) {
        postServerLog(TAG, "pauseRecording mSessionValid=" + sessionValid);
        if (failIfNotMainThread("pauseRecording failed because of not in main thread", callback)) {
            return;
        }

        if (!sessionValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }

            MxLogger.e(TAG, "Pause recording failed because of invalid session");
            return;
        }
        MxLogger.w(TAG, "pauseRecording callback=" + callback);
        setRecordingState(MxSessionProvider.MxRecordingStatus.PAUSED, callback);
    }

    @Override
    public void resumeRecording(ApiCallback<Void> callback) {
        postServerLog(TAG, "resumeRecording mSessionValid=" + sessionValid);
        if (failIfNotMainThread("resumeRecording failed because of not in main thread", callback)) {
            return;
        }

        if (!sessionValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }

            MxLogger.e(TAG, "Resume recording failed because of invalid session");
            return;
        }
        MxLogger.w(TAG, "resumeRecording callback=" + callback);
        setRecordingState(MxSessionProvider.MxRecordingStatus.RESUMED, callback);
    }

    /**
     * Sends STOPPED, which is the only state from which startRecording will begin again.
     */
    public void stopRecording(ApiCallback<Void> callback) {
        postServerLog(TAG, "stopRecording mSessionValid=" + sessionValid);
        if (failIfNotMainThread("stopRecording failed because of not in main thread", callback)) {
            return;
        }

        if (!sessionValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }

            MxLogger.e(TAG, "Stop recording failed because of invalid session");
            return;
        }
        MxLogger.w(TAG, "stopRecording callback=" + callback);
        setRecordingState(MxSessionProvider.MxRecordingStatus.STOPPED, callback);
    }

    /**
     * Shared by the four recording calls. Success completes the callback with null. A finished
     * failure is always reported as 1795 with the server's description, not the server's own error
     * code.
     */
    private void setRecordingState(MxSessionProvider.MxRecordingStatus recState, final ApiCallback<Void> callback) {
        JsonRequest req = new JsonRequest("SET_RECORDING_STATE");
        req.setObjectId(liveSessionInteractor.getBinderId());

        req.setRequestId(UUID.randomUUID().toString());
        // The state is sent as the enum's value(), the same number space that
        // MxRecordingStatus.valueOf reads back from getRecordingState.
        req.addDataItem("state", recState.value());
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestSuccess()) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else if (response.isRequestDone()) {
                    postServerLog(TAG,"setRecordingState failed with response=" + response);
                    MxLogger.e(TAG, "Failed to set recording status and error code is " + response.getErrorCode() + ", error message is " + response.getErrorDescription());
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(1795, response.getErrorDescription()));
                    } else {
                        MxLogger.e(TAG, "setRecordingState failed. response=" + response);
                    }
                }
            }
        });
    }

    @Override
    public void quitSession(ApiCallback<Void> callback) {
        if (failIfNotMainThread("quitSession failed because of not in main thread", callback)) {
            return;
        }

        postServerLog(TAG, "quitSession mSessionValid=" + sessionValid);
        if (!sessionValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }

            MxLogger.e(TAG, "Quit session failed because of invalid session");
            return;
        }
        MxLogger.w(TAG, "quitSession callback=" + callback);
        if (liveSessionInteractor != null) {
            postServerLog(TAG, "quitSession callback=" + callback);
            // Set before leaveMeet, so any server-side session-end event that comes while leaving
            // is not passed on a second time through onSessionEnded.
            sessionEnding = true;
            liveSessionInteractor.leaveMeet(new Interactor.Callback<Boolean>() {
                @Override
                public void onCompleted(Boolean aBoolean) {
                    if (lifeCycleEventListener != null) {
                        lifeCycleEventListener.onSessionEnded();
                    }
                }
                @Override
                public void onError(int errorCode, String message) {
                    MxLogger.e(TAG, "onSessionLeaveFailed, code=" + errorCode + " message=" + message);
                    if (lifeCycleEventListener != null) {
                        lifeCycleEventListener.onSessionEnded();
                    }
                }
            });

            // Invalidated right after the request is issued, so later actions fail at once with
            // the invalid-session error.
            sessionValid = false;

            if (callback != null) {
                callback.onCompleted(null);
            }
        } else {
            if (lifeCycleEventListener != null) {
                lifeCycleEventListener.onSessionEnded();
            }

            if (callback != null) {
                callback.onCompleted(null);
            }

            MxLogger.w(TAG, "quitSession, session isn't in progress, don't leave session!");
        }
    }

    @Override
    public void forceEndSession(@NonNull final ApiCallback<Void> callback) {
        if (failIfNotMainThread("forceEndSession failed because of not in main thread", callback)) {
            return;
        }

        postServerLog(TAG, "forceEndSession mSessionValid=" + sessionValid);
        if (!sessionValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(259));
            }

            MxLogger.e(TAG, "Force end session failed because of invalid session");
            return;
        }
        MxLogger.d(TAG, "forceEndSession start");
        endSession(callback);
    }

    @Override
    public String getVersion() {
        return String.format("%d.%d.%d", 3, 0, 3);
    }

    /**
     * Sends endMeet. On success the lifecycle listener is notified before the callback. On failure
     * sessionEnding goes back to false, so a later server-side end is reported through
     * onSessionEnded again. Here sessionValid is left unchanged.
     */
    private void endSession(final ApiCallback<Void> callback) {
        if (liveSessionInteractor != null) {
            postServerLog(TAG, "endSession callback=" + callback);
            sessionEnding = true;
            liveSessionInteractor.endMeet(new Interactor.Callback<Boolean>() {
                @Override
                public void onCompleted(Boolean aBoolean) {
                    if (lifeCycleEventListener != null) {
                        lifeCycleEventListener.onSessionEnded();
                    }

                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    MxLogger.e(TAG, "onSessionLeaveFailed, code=" + errorCode + " message=" + message);
                    sessionEnding = false;
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(errorCode, message));
                    }
                }
            });
        } else {
            if (lifeCycleEventListener != null) {
                lifeCycleEventListener.onSessionEnded();
            }
            if (callback != null) {
                callback.onCompleted(null);
            }

            MxLogger.w(TAG, "endSession, session isn't in progress!");
        }
    }

    @Override
    public String getSessionTopic() {
        return liveSessionInteractor != null ? liveSessionInteractor.getSessionTopic() : "";
    }

    @Override
    public void setOnLifeCycleEventListener(MxSessionProvider.OnLifeCycleEventListener listener) {
        this.lifeCycleEventListener = listener;
    }

    @Override
    public void setOnRosterRoleChangedListener(MxSessionProvider.OnRosterRoleChangedListener listener) {
        this.rosterRoleChangedListener = listener;
    }

    @Override
    public void setMxSessionEventListener(MxSessionProvider.MxSessionEventListener sessionEventListener) {
        this.mxSessionEventListener = sessionEventListener;
    }

    @Override
    public String getSessionId() {
        String sessionId;
        if (!sessionValid) {
            sessionId = new String();
            MxLogger.e(TAG, "Get Session Id failed because of invalid session");
        } else {
            sessionId = liveSessionInteractor != null ? liveSessionInteractor.getSessionKey() : null;
        }
        return sessionId;
    }

    @Override
    public List<Participant> getParticipants() {
        List<Participant> participants = null;
        if (failIfNotMainThread("forceEndSession failed because of not in main thread", null)) {
            return participants;
        }

        if (!sessionValid) {
            participants = new ArrayList<>();
            MxLogger.e(TAG, "Get participants failed because of invalid session");
        } else {
            if (liveSessionInteractor != null) {
                participants = liveSessionInteractor.getParticipants();
            }
        }
        return participants;
    }

    @Override
    public boolean isAudioConfReady() {
        return liveSessionInteractor != null ? liveSessionInteractor.isAudioConfReady() : false;
    }

    @Override
    public boolean isVideoConfReady() {
        return liveSessionInteractor == null ? false : liveSessionInteractor.isVideoConfReady();
    }

    @Override
    public boolean isScreenShareConfReady() {
        return liveSessionInteractor == null ? false : liveSessionInteractor.isScreenShareConfReady();
    }

    @Override
    public Participant getMyself() {
        Participant myParticipant = null;
        if (!sessionValid) {
            MxLogger.e(TAG, "Get myself failed because of invalid session");
        } else {
            if (liveSessionInteractor != null) {
                myParticipant = liveSessionInteractor.getMyRoster();
            }
        }

        return myParticipant;
    }

    @Override
    public boolean isComponentStarted(ComponentType type) {
        boolean started = false;
        postServerLog(TAG, "isComponentStarted type=" + type);
        if (!sessionValid) {
            MxLogger.e(TAG, "Get component status because of invalid session");
            return started;
        }

        if (liveSessionInteractor != null) {
            switch (type) {
                case Audio:
                    started = liveSessionInteractor.isAudioStarted();
                    break;
                case Video:
                    started = liveSessionInteractor.isVideoStarted();
                    break;
                case ScreenShare:
                    started = liveSessionInteractor.isScreenShareStarted();
                    break;
                case FilePresenting:
                    started = liveSessionInteractor.isFileShareStarted();
                    break;
                case Chat:
                    started = liveSessionInteractor.isChatStarted();
                    break;
            }
        }
        return started;
    }

    @Override
    public RecordingStatus getRecordingStatus() {
        RecordingStatus status;
        if (!sessionValid) {
            status = RecordingStatus.None;
            MxLogger.e(TAG, "Get recording status failed because of invalid session");
        } else {
            if (liveSessionInteractor == null) {
                status = RecordingStatus.None;
            } else {
                int recordingState = liveSessionInteractor.getRecordingState();
                status = toRecordingStatus(recordingState);
            }
        }
        return status;
    }

    @Override
    public MxRecordingStatus getMxRecordingStatus() {
        MxRecordingStatus status;
        if (!sessionValid) {
            MxLogger.e(TAG, "Get recording status failed because of invalid session");
            status = MxRecordingStatus.STOPPED;
        } else {
            if (liveSessionInteractor == null) {
                status = MxRecordingStatus.STOPPED;
            } else {
                status = MxSessionProvider.MxRecordingStatus.valueOf(liveSessionInteractor.getRecordingState());
            }
        }
        return status;
    }

    @Override
    public List<PhoneNumberInfo> getTelephonyCallinNumbers() {
        ArrayList<PhoneNumberInfo> lstNumbersInfo;
        postServerLog(TAG, "getTelephonyCallinNumbers mSessionValid=" + sessionValid);
        if (!sessionValid) {
            lstNumbersInfo = new ArrayList<>();
            MxLogger.e(TAG, "Get phone number info failed because of invalid session");
        } else {
            lstNumbersInfo = new ArrayList<PhoneNumberInfo>();
            if (liveSessionInteractor == null) {
                MxLogger.e(TAG, "getNumbersInfo: the mLiveSession is invalid!");
            } else {
                // The call-in numbers are a JSON string stored in the binder's telephone_numbers
                // property.
                String jsonStringPhoneNumbers = binderSdk.getPropertyStringValue(liveSessionInteractor.getBinderId(), null, "telephone_numbers");
                MxLogger.d(TAG, "jsonStringPhoneNumbers = " + jsonStringPhoneNumbers);
                postServerLog(TAG, "getTelephonyCallinNumbers jsonStringPhoneNumbers=" + jsonStringPhoneNumbers);
                if (jsonStringPhoneNumbers.length() > 0) {
                    try {
                        JSONArray jsonNumbers = new JSONArray(jsonStringPhoneNumbers);
                        // Expects an outer array whose first element is the array of numbers and
                        // whose second is the array of matching locations. For example,
                        // [["n1","n2"],["loc1","loc2"]] yields two entries, n1 at loc1 and n2 at
                        // loc2.
                        if (jsonNumbers.length() > 1) {
                            JSONArray jsonArrNumbers = (JSONArray) jsonNumbers.get(0);
                            JSONArray jsonArrLocations = (JSONArray) jsonNumbers.get(1);
                            // The two arrays are paired by index. If their lengths differ, nothing
                            // is added rather than pairing only part of them.
                            if (jsonArrNumbers.length() == jsonArrLocations.length()) {
                                for (int index = 0; index < jsonArrNumbers.length(); ++index) {
                                    MxSession.PhoneNumberInfo phoneNumberInfo = new MxSession.PhoneNumberInfo();
                                    phoneNumberInfo.number = jsonArrNumbers.getString(index);
                                    phoneNumberInfo.location = jsonArrLocations.getString(index);
                                    lstNumbersInfo.add(phoneNumberInfo);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MxLogger.e(TAG, "getNumbersInfo: the mLiveSession is invalid!");
                    }
                }
            }
        }
        return lstNumbersInfo;
    }

    public ScreenShareProviderImpl getScreenShareProvider() {
        MxLogger.d(TAG, "getScreenShareProvider mSShareProvider=" + screenShareProvider);
        return screenShareProvider;
    }

    public FilePresentingProviderImpl getFilePresentingProvider() {
        return filePresentingProvider;
    }

    @Override
    public boolean isFilePresenting() {
        return liveSessionInteractor != null ? liveSessionInteractor.isFileShareStarted() : false;
    }

    @Override
    public boolean isScreenSharing() {
        return liveSessionInteractor != null ? liveSessionInteractor.isScreenShareStarted() : false;
    }

    @Override
    public boolean hasFilesToSave() {
        boolean hasFiles = false;
        if (liveSessionInteractor != null) {
            // The result is false for zero pages, false for one page that is a screen share page,
            // true for one other page, and true for two or more pages.
            if (liveSessionInteractor.getAllPages().size() == 1) { // Only one page
                hasFiles = !((BinderPage) liveSessionInteractor.getAllPages().get(0)).isScreenShare(); // Not screen share
            } else {
                hasFiles = liveSessionInteractor.getAllPages().size() > 0; // More than one
            }
        }
        return hasFiles;
    }

    @Override
    public List<EntityBase> getAllPages() {
        return liveSessionInteractor != null ?
                liveSessionInteractor.getAllPages() : null;
    }

    @Override
    public BinderObject getBinderObject() {
        return liveSessionInteractor != null ? liveSessionInteractor.getBinderObject() : null;
    }

    @Override
    public UserBinder getUserBinder() {
        return liveSessionInteractor != null ? liveSessionInteractor.getUserBinder() : null;
    }

    @Override
    public void onSessionTimeElapsed(long timeInSeconds) {
        postServerLog(TAG, "onSessionTimeElapsed timeInSeconds=" + timeInSeconds);
        if (mxSessionEventListener != null) {
            mxSessionEventListener.onSessionTimeElapsed(this, timeInSeconds);
        }
    }

    @Override
    public void onSessionUpdated() {
        postServerLog(TAG, "onSessionUpdated mIsMeetInfoUpdated=" + meetInfoUpdated);
        MxLogger.w(TAG, "onSessionUpdated");
        if (mxSessionEventListener != null && meetInfoUpdated == false) {
            mxSessionEventListener.onSessionUpToDate(this);
            meetInfoUpdated = true;
        }
    }

    @Override
    public void onSessionEnded() {
        MxLogger.w(TAG, "onSessionEnded");
        postServerLog(TAG, "onSessionEnded ");
        if (!sessionEnding) {
            if (sessionEventListener != null) {
                sessionEventListener.onSessionEnded(this);
            }

            if (lifeCycleEventListener != null) {
                lifeCycleEventListener.onSessionEnded();
            }
        }
    }

    @Override
    public void onSessionExpired() {
        MxLogger.w(TAG, "onSessionExpired");
        postServerLog(TAG, "onSessionExpired ");
        if (mxSessionEventListener != null) {
            mxSessionEventListener.onSessionExpired(this);
        }
    }

    @Override
    public void onSessionDisconnected() {
        postServerLog(TAG, "onSessionDisconnected ");
        if (sessionEventListener != null) {
            sessionEventListener.onSessionStartReconnecting(this);
        }

        for (MxComponent mxComponent : components) {
            mxComponent.onSessionReconnecting();
        }
    }

    @Override
    public void onSessionReconnected() {
        postServerLog(TAG, "onSessionReconnected ");
        if (sessionEventListener != null) {
            sessionEventListener.onSessionReconnected(this);
        }

        for (MxComponent mxComponent : components) {
            mxComponent.onSessionReconnected();
        }
    }

    @Override
    public void onSessionReconnectingTimeout() {
        postServerLog(TAG, "onSessionReconnectingTimeout ");
        if (sessionEventListener != null) {
            sessionEventListener.onSessionReconnectTimeout(this);
        }

        for (MxComponent mxComponent : components) {
            mxComponent.onSessionReconnectingTimeout();
        }

        if (lifeCycleEventListener != null) {
            lifeCycleEventListener.onSessionEnded();
        }
    }

    @Override
    public void onSessionRecordStateChanged(int state) {
        postServerLog(TAG, "onSessionRecordStateChanged state=" + state);
        if (sessionEventListener != null) {
            sessionEventListener.onRecordingStatusChanged(this, toRecordingStatus(state));
        }
    }

    /**
     * Folds the internal states into the public enum. STOPPED and any unknown state become None.
     * STARTED and RESUMED both become Started, and PAUSED becomes Paused.
     */
    private RecordingStatus toRecordingStatus(int state) {
        RecordingStatus status;

        if (MxRecordingStatus.valueOf(state) == MxRecordingStatus.STOPPED) {
            status = RecordingStatus.None;
        } else if (MxRecordingStatus.valueOf(state) == MxRecordingStatus.RESUMED ||
                MxRecordingStatus.valueOf(state) == MxRecordingStatus.STARTED) {
            status = RecordingStatus.Started;
        } else if (MxRecordingStatus.valueOf(state) == MxRecordingStatus.PAUSED) {
            status = RecordingStatus.Paused;
        } else {
            status = RecordingStatus.None;
        }
        return status;
    }

    @Override
    public void onPresenterChanged() {
        postServerLog(TAG, "onPresenterChanged ");
        if (rosterRoleChangedListener != null) {
            rosterRoleChangedListener.onPresenterChanged();
        }
    }

    @Override
    public void onHostChanged() {
        postServerLog(TAG, "onPresenterChanged ");
        if (rosterRoleChangedListener != null) {
            rosterRoleChangedListener.onHostChanged();
        }
    }



    /**
     * Resets every provider slot. Each reset removes its provider from components, cleans it up
     * and nulls the field, and empty slots are skipped, so calling this twice does no harm.
     */
    private void clearComponents() {
        MxLogger.w(TAG, "clearComponentsBeforeFinish");
        postServerLog(TAG, "clearComponentsBeforeFinish ");

        resetVideoProvider();
        resetChatProvider();
        resetAudioProvider();
        resetScreenShareProvider();
        resetFilePresentingProvider();
    }

    @Override
    public void onRosterEnter(Participant roster) {
        if (sessionEventListener != null) {
            sessionEventListener.onParticipantJoined(this, roster);
        }
    }

    @Override
    public void onRosterUpdate(Participant roster) {
        if (sessionEventListener != null) {
            sessionEventListener.onParticipantUpdated(this, roster);
        }
    }

    @Override
    public void onRosterLeft(Participant roster) {
        if (sessionEventListener != null) {
            sessionEventListener.onParticipantLeft(this, roster);
        }
    }

    @Override
    public boolean isHost() {
        return liveSessionInteractor == null ? false : liveSessionInteractor.isHost();
    }

    @Override
    public boolean isPresenter() {
        return liveSessionInteractor == null ? false : liveSessionInteractor.isPresenter();
    }

    @Override
    public boolean isAttendee() {
        return isHost() ? false : true;
    }

    @Override
    public boolean isFlexible() {
        return liveSessionInteractor == null ? false : liveSessionInteractor.isFlexible();
    }

    @Override
    public SessionRoster getPresenter() {
        return liveSessionInteractor == null ? null : (SessionRoster) liveSessionInteractor.getPresenter();
    }

    @Override
    public boolean isOtherVideoStarted() {
        return liveSessionInteractor == null ? false : liveSessionInteractor.isOtherVideoStarted();
    }

    @Override
    public LiveSessionInteractor getLiveSessionInteractor() {
        return liveSessionInteractor;
    }

    @Override
    public void postServerLog(String processName, String log) {
        if (liveSessionInteractor != null) {
            liveSessionInteractor.postServerLog(processName, log);
        } else {
            MxLogger.e(TAG, "postServerLog fail to post server log because of mLiveSessionInteractor is null!");
        }
    }

    @Override
    public void setHostTo(Participant participant) {
        postServerLog(TAG, "setHostTo participant=" + participant);
        liveSessionInteractor.setHostTo(participant, new Interactor.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean aBoolean) {
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });
    }

    @Override
    public void setPresenterTo(Participant participant) {
        postServerLog(TAG, "setPresenterTo participant=" + participant);
        liveSessionInteractor.setPresenterTo(participant, new Interactor.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean aBoolean) {

            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });
    }

    @Override
    public void reclaimHost(final ApiCallback<Void> callback) {
        postServerLog(TAG, "reclaimHost ");
        liveSessionInteractor.reclaimHost(new Interactor.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean aBoolean) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onFailed(SessionErrorImp.getError(errorCode, message));
                } else {
                    MxLogger.e(TAG, "reclaimHost onError code=" + errorCode + " message=" + message);
                }
            }
        });
    }

    @Override
    public void IsSameUser(SessionRoster roster1, SessionRoster roster2,
                           Interactor.Callback<Void> callback) {
        if (liveSessionInteractor != null) {
            liveSessionInteractor.sameUser(roster1, roster2, callback);
        }
    }

    /**
     * Get the public browser url for the meet recording
     */
    @Override
    public void fetchMeetRecordingPublicViewUrl(OnRequestPublicViewUrlCallback callback) {
        if (liveSessionInteractor != null) {
            liveSessionInteractor.fetchMeetRecordingPublicViewUrl(callback);
        }
    }

    /**
     * Get the active binder page for current meet.
     */
    @Override
    public BinderPage getSharingPage() {
        return liveSessionInteractor == null ? null : liveSessionInteractor.getSharingPage();
    }

    @Override
    public void inviteToMeet(List<String> emails, List<String> userIds, List<String> uniqueIds,
                             List<String> teamIds, Map<String, List<String>> orgIds,
                             String message, final ApiCallback<Void> callback) {
        if (!(liveSessionInteractor == null)) {
            liveSessionInteractor.inviteToMeet(emails, userIds, uniqueIds, teamIds, orgIds, message, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(errorCode, message));
                    }
                }
            });
        }
    }

    /**
     * The reset methods all follow one order: the provider is removed from components before its
     * cleanup, so no reconnect event goes to a provider that is being torn down. The field is
     * nulled last, which reopens the slot for a new join.
     */
    private void resetAudioProvider() {
        MxLogger.w(TAG, "resetVoipProvider mAudioProvider=" + audioProvider);
        if (audioProvider != null) {
            components.remove(audioProvider);
            audioProvider.cleanup();
            audioProvider = null;
        }
    }

    private void resetChatProvider() {
        if (chatProvider != null) {
            components.remove(chatProvider);
            chatProvider.cleanup();
            chatProvider = null;
        }
    }

    private void resetVideoProvider() {
        MxLogger.d(TAG, "resetVideoProvider mVideoProvider=" + videoProvider);
        if (videoProvider != null) {
            components.remove(videoProvider);
            videoProvider.cleanup();
            videoProvider = null;
        }
    }

    private void resetScreenShareProvider() {
        MxLogger.d(TAG, "resetScreenShareProvider mSShareProvider=" + screenShareProvider);
        if (screenShareProvider != null) {
            components.remove(screenShareProvider);
            screenShareProvider.cleanup();
            screenShareProvider = null;
        }
    }

    private void resetFilePresentingProvider() {
        MxLogger.d(TAG, "resetFileShareProvider mFilePresentingProvider=" + filePresentingProvider);
        if (filePresentingProvider != null) {
            components.remove(filePresentingProvider);
            filePresentingProvider.cleanup();
            filePresentingProvider = null;
        }
    }

    @Override
    public Bitmap getMonitorBitmap() {
        return screenShareProvider != null ? screenShareProvider.getMonitorBitmap() : null;
    }

    @Override
    public void onComponentStarted(ComponentType type) {
        boolean needNotify = false;
        switch (type) {
            case Audio:
                if (audioProvider == null) {
                    needNotify = true;
                }
                break;
            case Video:
                if (videoProvider == null) {
                    needNotify = true;
                }
                break;
            case ScreenShare:
                if (screenShareProvider == null) {
                    needNotify = true;
                }
                break;
            case FilePresenting:
                if (filePresentingProvider == null) {
                    needNotify = true;
                }
                break;
            case Chat:
                if (chatProvider == null) {
                    needNotify = true;
                }
                break;
        }

        // With no listener, or with a provider already present, the event is dropped.
        if (sessionEventListener != null && needNotify) {
            sessionEventListener.onComponentStarted(this, type);
        }
    }

    /**
     * Returns true and fails the callback with error 5 when called off the main thread. Callers
     * must return right away when it is true. A null callback means the failure is only logged.
     */
    private boolean failIfNotMainThread(String reason, ApiCallback<Void> callback) {
        boolean result = false;
        if (!MxSessionManager.isInMainThread()) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(5));
            }

            MxLogger.e(TAG, reason);
            result = true;
        }

        return result;
    }

    /**
     * Every message is posted to the server log first, whatever the level, and then written
     * locally at the chosen level. Levels outside the four handled here are posted only to the
     * server.
     */
    private void logAtLevel(MxLogger.LogLevel level, String log) {
        postServerLog(TAG, log);
        switch (level) {
            case INFO:
                MxLogger.i(TAG, log);
                break;
            case DEBUG:
                MxLogger.d(TAG, log);
                break;
            case WARN:
                MxLogger.w(TAG, log);
                break;
            case ERROR:
                MxLogger.e(TAG, log);
                break;
            default:
                break;
        }
    }
}
