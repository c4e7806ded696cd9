/*
 * Keeps one live meeting per process in a singleton and holds the session together with its chat,
 * VoIP, video, screen-share and file-presenting providers. UI code calls it to start, join, leave
 * or end a meet and to run audio, video and sharing actions. SDK callbacks arrive through the
 * listener fields and are re-posted as numbered events on MxMeetBusProvider. Some of them also
 * trigger follow-up work, such as joining another participant's screen share or asking the UI to
 * join or leave video. The session field is the shared gate: the join success callbacks set it,
 * resetMeetState clears it, and most public methods do nothing or fail with error 274 while it is
 * null. Callers must run createInst before getInst returns anything, and must join a session
 * before audio, chat, video or sharing calls take effect; video must be joined before the camera
 * can be switched on.
 */
package com.belrazo.binder.ui.meet;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.PowerManager;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTag;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserCapInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.sdk.MXUIFeatureCustomizeConfigure;
import com.belrazo.binder.sdk.MXUIMeetTagConfig;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.hardware.AudioRouteCallback;
import com.belrazo.binder.ui.hardware.AudioRouteUtil;
import com.belrazo.binder.ui.meet.floating.MeetFloatViewImpl;
import com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr;
import com.belrazo.binder.ui.meet.video.main.MXMainScreenView;
import com.belrazo.binder.ui.splash.SplashActivity;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.isdk.util.Log;
import com.belrazo.meetsdk.AnnotationToolProvider;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.ChatProvider;
import com.belrazo.meetsdk.FilePresentingProvider;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.ScreenShareProvider;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.meetsdk.audio.MxVoipProvider;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.fileshare.MxFilePresentingProvider;
import com.belrazo.meetsdk.internal.MxActivityMonitor;
import com.belrazo.meetsdk.internal.MxLogger;
import com.belrazo.meetsdk.internal.MxSessionCoreImpl;
import com.belrazo.meetsdk.internal.MxSessionManager;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;
import com.belrazo.meetsdk.video.MxVideoProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements AudioRouteCallback so that the AudioRouteUtil registered in joinAudio can call
 * onNoise and onQuiet to switch the speakerphone. The constructor is protected, so outside code
 * obtains the single instance through createInst and getInst.
 */
public class LiveMeetManager implements AudioRouteCallback {
    private final static Logger LOG = LoggerFactory.getLogger(LiveMeetManager.class);
    /**
     * Tag used for the Log and MxLogger calls below and as the tag of lines sent with
     * postServerLog.
     */
    private static final String logTag = LiveMeetManager.class.getSimpleName();
    /**
     * Simple class names handed to the screen share provider through setIgnoreViews when this
     * device starts sharing its screen. The static block fills it once with the floating meet
     * view's simple name, and the list is not changed afterwards.
     */
    private static final List<String> ignoreViewNames = new ArrayList<>();

    static {
        ignoreViewNames.add(MeetFloatViewImpl.class.getSimpleName());
    }

    /**
     * The singleton, null until createInst succeeds. isMeetInProgress and isMeetRunning read it
     * directly, so both return false before initialisation.
     */
    private static LiveMeetManager instance = null;
    private Application application;
    /**
     * The joined session. Only the success callbacks of startSession, joinMeetSession and
     * joinSessionAsAnonymousForApp set it, and only resetMeetState clears it. isMeetInProgress and
     * the null checks in nearly every method depend on it.
     */
    private MxSessionCoreImpl session = null;
    /**
     * Each provider field is set in the success callback of its join or start call and cleared on
     * quit, stop or resetMeetState. A non-null value means this device has joined that component,
     * and the join methods use it to refuse or short-circuit a second join.
     */
    private ChatProvider chatProvider = null;
    private MxFilePresentingProvider filePresentingProvider = null;
    private MxVideoProvider videoProvider = null;
    private MxVoipProvider voipProvider = null;
    private MxScreenShareProvider screenShareProvider = null;
    /**
     * Set to true as soon as turnOnMyVideo asks the camera to switch on, before the result
     * arrives. It goes back to false on camera failure, turnOffMyVideo, leaveVideo and
     * resetMeetState. checkToJoinOrLeaveVideo uses it to keep video joined while the own camera is
     * on.
     */
    private boolean myVideoStarted;
    /**
     * Stored for callers through the accessors below. resetMeetState puts it back to false, and
     * puts the camera source back to Front.
     */
    private boolean needReopenCamera;
    private CameraCapture.VideoCaptureSource lastCameraSource;
    /**
     * Set to true after every successful session join, whether started, joined or anonymous, and
     * cleared by resetMeetState.
     */
    private boolean firstJoin;

    /**
     * Only stored and returned through setMeetUIActive and isMeetUIActive.
     */
    private boolean meetUIActive;

    /**
     * Lifecycle of the video component as driven by joinVideo and leaveVideo. Only the Joining
     * state is read, by isVideoSessionJoining. Whether video is joined is decided from
     * videoProvider instead.
     */
    private enum VideoStatus {
        VideoStatusUnspecified,
        VideoStatusJoining,
        VideoStatusJoined,
        VideoStatusLeaving,
        VideoStatusLeft
    }

    /**
     * Hold the meet flag values that were in effect when disableVoiceInMeeting ran, so
     * enableVoiceInMeeting can restore them while voiceInMeetingDisabled is true.
     */
    private boolean savedVoiceIPEnabled;
    private boolean savedTelephonyEnabled;
    private boolean voiceInMeetingDisabled;
    /**
     * Per-meet override set through setMeetFlags. When it is null, audioNeedAutoJoin falls back to
     * the global feature config and videoNeedAutoStart returns false. resetMeetState clears it
     * after each meet.
     */
    private MXUIFeatureCustomizeConfigure.MeetFlags meetFlags;
    /**
     * Created lazily by joinVideo and given to the session's joinVideo as the render target.
     * leaveVideo and resetMeetState detach it with setOwnerView(null) and drop the reference, so
     * the next joinVideo builds a fresh view.
     */
    private MXMainScreenView videoScreenView;
    private VideoStatus videoStatus = VideoStatus.VideoStatusUnspecified;
    /**
     * Fetched once at construction from the application context. joinAudio uses it only to check
     * whether a wired headset is plugged in.
     */
    private AudioManager audioManager =
            (AudioManager) ApplicationDelegate.getContext().getSystemService(Context.AUDIO_SERVICE);
    /**
     * Latest VoIP quality per participant id, filled from onVoipQualityUpdated. A new report for
     * the same id overwrites the old one, and the whole map is emptied only in resetMeetState.
     */
    private HashMap<String, VoipProvider.VoipQualityData> voipQualityMap = new HashMap<>();
    /**
     * Filled on the first getTagValue call and not refreshed until resetMeetState sets it back to
     * null.
     */
    private List<BinderTag> binderTags; // Cached tags of the meet binder
    /**
     * Only getMyRoster synchronizes on this lock.
     */
    private Object rosterLock = new Object();
    /**
     * Atomic so chat callbacks and UI reads can touch it without extra locking. It counts received
     * chat messages whose sender is someone else, and it returns to zero through
     * resetUnreadMessageCount, which resetMeetState also calls.
     */
    private AtomicInteger unreadMessageCount = new AtomicInteger(0);
    /**
     * Power manager and proximity wake lock created and released by toggleAutoScreenOff. Both are
     * set back to null when the lock is released.
     */
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    /**
     * Result of startMeet and startScheduledMeet. The success side gets the new session id. The
     * failure side gets the SDK error code and message, or code 0 when startScheduledMeet rejects
     * its binder before any request.
     */
    public interface OnMeetStartCallback {
        void onMeetStarted(String meetId);
        void onMeetStartFailed(int errorCode, String errorMessage);
    }

    /**
     * Result of joinMeet, joinScheduledMeet and joinSessionAsAnonymousForApp. Failure code 258 is
     * reported locally when a session is already held, and otherwise the code and message come
     * from the SDK or the capability fetch.
     */
    public interface OnMeetJoinCallback {
        void onMeetJoined(String meetId);
        void onMeetJoinFailed(int errorCode, String errorMessage);
    }

    /**
     * One-shot guards so the host's expiring and expired callbacks fire at most once per meet.
     * resetMeetState clears both so the next meet can notify again.
     */
    private boolean meetExpiringNotified = false;
    private boolean meetExpiredNotified = false;

    /**
     * Attached with setMxSessionEventListener after each successful join. It is separate from
     * onSessionEventListener, which is passed into the join call itself.
     */
    private MxSessionProvider.MxSessionEventListener sessionEventListener = new MxSessionProvider.MxSessionEventListener() {
        @Override
        public void onSessionUpToDate(MxSession provider) {
            Log.d(logTag, "onSessionUpToDate");
            // Posts ParticipantEvent 4097 with no roster, so subscribers refresh from the session
            // as a whole.
            MxMeetBusProvider.ParticipantEvent evt =
                    new MxMeetBusProvider.ParticipantEvent(4097);
            MxMeetBusProvider.post(evt);
        }

        // Computes the remaining meet time. The host measures against
        // UserCapUtil.getMeetDurationMax and other participants against the owner's duration
        // value. A limit of 0 means there is nothing to warn about, so the method returns. Only
        // the host is warned.
        @Override
        public void onSessionTimeElapsed(MxSession provider, long timeInSeconds) {
            long meetDurationTime = 0;
            long meetRemainTime = 0;

            if (!isHost()) {
                meetDurationTime = UserCapUtil.getMeetOwnerDurationValue();
            } else {
                meetDurationTime = UserCapUtil.getMeetDurationMax();
            }
            if (meetDurationTime == 0)
                return;
            meetRemainTime = meetDurationTime - timeInSeconds;
            // Fires once when 0 < remaining < 300 seconds. With a 3600 s limit, an elapsed time of
            // 3300 leaves exactly 300 and does nothing, while 3301 leaves 299 and fires
            // onMeetWillExpired with 299 and 3600. meetExpiringNotified then stops repeat calls.
            if (isHost() && MXUICustomizer.getUserActionExceededCallback() != null &&
                    !meetExpiringNotified &&
                    (meetRemainTime > 0 && meetRemainTime < 5 * 60)) {
                MXUICustomizer.getUserActionExceededCallback().onMeetWillExpired(getMeetId(), meetRemainTime, meetDurationTime);
                meetExpiringNotified = true;
            }
        }

        @Override
        public void onSessionExpired(MxSession provider) {
            // Only the host is told about expiry, and only once. The reported duration is the
            // host's own maximum.
            if (isHost() && !meetExpiredNotified && MXUICustomizer.getUserActionExceededCallback() != null) {
                long meetDuration = UserCapUtil.getMeetDurationMax();
                MXUICustomizer.getUserActionExceededCallback().onMeetExpired(getMeetId(), meetDuration);
                meetExpiredNotified = true;
            }
            // On expiry the host ends the meet for everyone. Other participants do nothing here
            // and wait for the session to end. endMeet resets local state on success before this
            // callback posts MeetSelfEvent 257, the same code that the session-end and
            // reconnect-cancel paths post. A failure is only logged.
            if (isHost()) {
                endMeet(new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        MxLogger.d(logTag, "End meet because of expiration successfully!");
                        MxMeetBusProvider.MeetSelfEvent evt =
                                new MxMeetBusProvider.MeetSelfEvent(257);
                        MxMeetBusProvider.post(evt);
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        MxLogger.e(logTag, "End meet because of expiration failed and error code is " + error.getErrorCode()
                                + ", error message is " + error.getErrorMessage());
                    }
                });
            }
        }
    };

    private MxSessionProvider.OnRosterRoleChangedListener rosterRoleListener =
            new MxSessionProvider.OnRosterRoleChangedListener() {
                @Override
                public void onPresenterChanged() {
                    Log.d(logTag, "onPresenterChanged isPresenter=" + isPresenter());
                    MxMeetBusProvider.MeetRosterEvent evt =
                            new MxMeetBusProvider.MeetRosterEvent(1028);
                    MxMeetBusProvider.post(evt);
                }

                @Override
                public void onHostChanged() {
                    Log.d(logTag, "onHostChanged isHost=" + isHost());

                    MxMeetBusProvider.MeetRosterEvent evt =
                            new MxMeetBusProvider.MeetRosterEvent(1034);
                    MxMeetBusProvider.post(evt);
                }
            };

    /**
     * Passed into the SDK join call, so it receives reconnect, recording, component and
     * participant events from the moment the session is created.
     */
    private MxSession.OnSessionEventListener onSessionEventListener = new MxSession.OnSessionEventListener() {
        @Override
        public void onSessionStartReconnecting(MxSession session) {
            // Shows a Reconnecting alert built on the application context. If the user cancels it,
            // the meet is left locally and MeetSelfEvent 257 is posted, the same as a reconnect
            // timeout.
            MXAlertDialog.showAlert(LiveMeetManager.this.application.getApplicationContext(), ApplicationDelegate.getString(R.string.Reconnecting), R.string.Cancel, new MXAlertDialog.OnAlertDialogListener() {
                @Override
                public void onCancelled() {
                    LiveMeetManager.this.leaveMeet(null);

                    MxMeetBusProvider.MeetSelfEvent evt =
                            new MxMeetBusProvider.MeetSelfEvent(257);
                    MxMeetBusProvider.post(evt);
                }
            });
        }

        @Override
        public void onSessionReconnected(MxSession session) {
            // Dismisses the reconnecting alert, then calls checkToJoinScreenShare. For a
            // non-presenter, that quits any joined file presenting and attempts to join screen
            // share.
            MXAlertDialog.dismissAlertByListener(null);
            checkToJoinScreenShare();
        }

        @Override
        public void onSessionReconnectTimeout(MxSession provider) {
            // The SDK gave up reconnecting: quit and reset local state, then post MeetSelfEvent
            // 257 so the UI closes the meet.
            LiveMeetManager.this.leaveMeet(null);
            MxMeetBusProvider.MeetSelfEvent evt =
                    new MxMeetBusProvider.MeetSelfEvent(257);
            MxMeetBusProvider.post(evt);
        }

        @Override
        public void onRecordingStatusChanged(MxSession session, MxSession.RecordingStatus state) {
            // The new RecordingStatus travels as the event's tag, so subscribers read it from
            // there rather than querying the session.
            MxMeetBusProvider.MeetRecordEvent evt =
                    new MxMeetBusProvider.MeetRecordEvent(1281);
            evt.setTag(state);
            MxMeetBusProvider.post(evt);
        }

        @Override
        public void onComponentStarted(MxSession session,
                                       MxSession.ComponentType type) {
            // When another participant starts a component, a non-presenter viewer follows it.
            // Screen share goes through checkToJoinScreenShare and file presenting through
            // checkToJoinFileShare(null). Other component types are ignored.
            if (type == MxSession.ComponentType.ScreenShare) {
                checkToJoinScreenShare();
            } else if (type == MxSession.ComponentType.FilePresenting) {
                checkToJoinFileShare(null);
            }
        }

        @Override
        public void onSessionEnded(MxSession session) {
            // Posts MeetSelfEvent 257, then clears every provider, flag and the session through
            // resetMeetState.
            Log.d(logTag, "onSessionEnded");
            MxMeetBusProvider.MeetSelfEvent evt =
                    new MxMeetBusProvider.MeetSelfEvent(257);
            MxMeetBusProvider.post(evt);
            resetMeetState();
        }

        @Override
        public void onParticipantJoined(MxSession session, Participant participant) {
            // Participant callbacks cast to SessionRoster, so they rely on the session supplying
            // SessionRoster instances. Each one posts a roster event carrying the participant,
            // re-evaluates whether video is needed and shows a toast. Joins use code 1025.
            Log.d("mSessionEventsListener", "onRosterEnter RosterID=" + participant.getParticipantId());
            MxMeetBusProvider.MeetRosterEvent evt =
                    new MxMeetBusProvider.MeetRosterEvent(1025);
            evt.roster = (SessionRoster) participant;
            MxMeetBusProvider.post(evt);
            checkToJoinOrLeaveVideo();
            showJoinedToast((SessionRoster) participant);
        }

        @Override
        public void onParticipantUpdated(MxSession session, Participant participant) {
            Log.d("mSessionEventsListener", "onRosterUpdate RosterID=" + participant.getParticipantId()
                    + ", the audio status is " + participant.getVoipStatus());
            // Code 1026 marks an update. The video view, when it exists, also gets the updated
            // roster so it can refresh role information.
            MxMeetBusProvider.MeetRosterEvent evt =
                    new MxMeetBusProvider.MeetRosterEvent(1026);
            evt.roster = (SessionRoster) participant;
            MxMeetBusProvider.post(evt);
            checkToJoinOrLeaveVideo();
            if (getVideoScreenView() != null) {
                getVideoScreenView().updateRoleInfo((SessionRoster) participant);
            }
            // If this device is both on VoIP and dialled in by phone, VoIP is dropped so audio
            // comes only through the phone line.
            if (participant.isMyself() && participant.getVoipStatus() != Participant.VoipStatus.None
                    && participant.getCallInStatus() != Participant.CallInStatus.None) {
                leaveAudio();
            }
            showAudioStateToast((SessionRoster) participant);
        }

        @Override
        public void onParticipantLeft(MxSession session, Participant participant) {
            // Code 1027 marks a departure. The departing roster is still attached so subscribers
            // can remove it.
            MxMeetBusProvider.MeetRosterEvent evt =
                    new MxMeetBusProvider.MeetRosterEvent(1027);
            evt.roster = (SessionRoster) participant;
            MxMeetBusProvider.post(evt);
            checkToJoinOrLeaveVideo();
            showLeftToast((SessionRoster) participant);
        }
    };
    /**
     * Attached to the session's screen share provider in startScreenShare and joinScreenShare. It
     * only shows a toast when the share is paused or resumed.
     */
    private MxScreenShareProvider.MxOnScreenShareEventListener screenShareEventListener =
            new MxScreenShareProvider.MxOnScreenShareEventListener() {
                @Override
                public void onScreenSharePaused(ScreenShareProvider ssProvider) {
                    UIDevice.showToastMessage(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Screen_sharing_paused));
                }

                @Override
                public void onScreenShareResumed(ScreenShareProvider ssProvider) {
                    UIDevice.showToastMessage(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Screen_sharing_resumed));
                }
            };

    /**
     * Asks the UI to join or leave video without doing it here. If any other participant has video
     * on and this device is neither joined nor joining, it posts MeetRosterEvent 1030. If nobody
     * else has video and the own camera is off, it posts 1031, but only while video is joined.
     * With the own camera on, video stays joined even when alone.
     */
    private void checkToJoinOrLeaveVideo() {
        Log.d(logTag, "checkToJoinOrLeaveVideo");
        if (isOtherVideoStarted()) {
            if (!isVideoSessionJoined() && !isVideoSessionJoining()) {
                MxMeetBusProvider.MeetRosterEvent evt =
                        new MxMeetBusProvider.MeetRosterEvent(1030);
                evt.roster = null;
                MxMeetBusProvider.post(evt);
            }
        } else {
            if (isMyVideoStarted()) {
                Log.w(logTag, "checkToJoinOrLeaveVideo my video is started");
            } else {
                Log.w(logTag, "checkToJoinOrLeaveVideo my video isn't started, leaveVideo");
                if (isVideoSessionJoined()) {
                    MxMeetBusProvider.MeetRosterEvent evt =
                            new MxMeetBusProvider.MeetRosterEvent(1031);
                    evt.roster = null;
                    MxMeetBusProvider.post(evt);
                }
            }
        }
    }

    /**
     * Set on the file presenting provider in joinFileShare. It forwards annotation UI requests as
     * MeetShareEvent codes 521 to 527 and 514, with the provider and the callback arguments placed
     * in param1 to param4.
     */
    private MxFilePresentingProvider.OnInternalFilePresentingEventListener filePresentingEventListener =
            new  MxFilePresentingProvider.OnInternalFilePresentingEventListener() {
                @Override
                public void onPickImage(FilePresentingProvider provider) {
                    MxMeetBusProvider.MeetShareEvent event =
                            new MxMeetBusProvider.MeetShareEvent(521);
                    event.param1 = provider;
                    MxMeetBusProvider.post(event);
                }

                @Override
                public void onEditSignature(FilePresentingProvider provider) {
                    MxMeetBusProvider.MeetShareEvent event =
                            new MxMeetBusProvider.MeetShareEvent(522);
                    event.param1 = provider;
                    MxMeetBusProvider.post(event);
                }

                @Override
                public void onShowSelectContextMenu(FilePresentingProvider provider, RectF rectF, ShapeDrawStyle shapeDrawStyle, boolean isMultipleSelect) {
                    MxMeetBusProvider.MeetShareEvent event =
                            new MxMeetBusProvider.MeetShareEvent(523);
                    event.param1 = provider;
                    event.param2 = rectF;
                    event.param3 = shapeDrawStyle;
                    event.param4 = isMultipleSelect;
                    MxMeetBusProvider.post(event);

                }

                @Override
                public void onHideSelectContextMenu(FilePresentingProvider provider) {
                    MxMeetBusProvider.MeetShareEvent event =
                            new MxMeetBusProvider.MeetShareEvent(524);
                    event.param1 = provider;
                    MxMeetBusProvider.post(event);
                }

                @Override
                public void onCreateAudioBubble(FilePresentingProvider provider, Object tag) {
                    MxMeetBusProvider.MeetShareEvent event =
                            new MxMeetBusProvider.MeetShareEvent(525);
                    event.param1 = provider;
                    event.param2 = tag;
                    MxMeetBusProvider.post(event);
                }

                @Override
                public void onEditAudioBubble(FilePresentingProvider provider, Object tag) {
                    MxMeetBusProvider.MeetShareEvent event =
                            new MxMeetBusProvider.MeetShareEvent(526);
                    event.param1 = provider;
                    event.param2 = tag;
                    MxMeetBusProvider.post(event);
                }

                @Override
                public void onShowBubblePlayIndicator(FilePresentingProvider provider, boolean isPlay, RectF rectF) {
                    MxMeetBusProvider.MeetShareEvent event =
                            new MxMeetBusProvider.MeetShareEvent(527);
                    event.param1 = provider;
                    event.param2 = isPlay;
                    event.param3 = rectF;
                    MxMeetBusProvider.post(event);
                }

                // No event is posted for bubble text, nor for showing or hiding the text style
                // view below.
                @Override
                public void onShowBubbleText(FilePresentingProvider provider, String text, float x, float y, Integer textColor, float textSize, Integer borderColor, float sizeRatio, Typeface tf) {

                }

                @Override
                public void onSharingPageSwitched() {
                    MxMeetBusProvider.MeetShareEvent event =
                            new MxMeetBusProvider.MeetShareEvent(514);
                    MxMeetBusProvider.post(event);
                }

                @Override
                public void onShowTextStyleSelectView(FilePresentingProvider provider) {

                }

                @Override
                public void onHideTextStyleSelectView(FilePresentingProvider provider) {

                }
            };
    /**
     * Set on the tool provider of the file presenting provider in joinFileShare. A tool change
     * posts 2305 with the provider and the new tool.
     */
    private AnnotationToolProvider.OnToolsEventListener toolsEventListener = new AnnotationToolProvider.OnToolsEventListener() {
        @Override
        public void onToolTypeChanged(AnnotationToolProvider provider, AnnotationToolProvider.AnnotationToolType tool) {
            MxMeetBusProvider.MeetAnnotationEvent evt =
                new MxMeetBusProvider.MeetAnnotationEvent(2305);
            evt.param1 = provider;
            evt.param2 = tool;
            MxMeetBusProvider.post(evt);
        }

        @Override
        public void onToolUndoChanged(AnnotationToolProvider provider, boolean isEnabled) {
            // Undo and redo changes both post 2306 with only the provider. The isEnabled value is
            // not forwarded, so subscribers must ask the provider for the current undo and redo
            // state.
            MxMeetBusProvider.MeetAnnotationEvent evt =
                        new MxMeetBusProvider.MeetAnnotationEvent(2306);
            evt.param1 = provider;
            MxMeetBusProvider.post(evt);
        }

        @Override
        public void onToolRedoChanged(AnnotationToolProvider provider, boolean isEnabled) {
            MxMeetBusProvider.MeetAnnotationEvent evt =
                        new MxMeetBusProvider.MeetAnnotationEvent(2306);
            evt.param1 = provider;
            MxMeetBusProvider.post(evt);
        }
    };

    /**
     * Double-checked locking creates the instance once. Later calls, even with another
     * Application, keep the first instance. A null app is rejected with IllegalArgumentException
     * before any locking.
     */
    public static void createInst(Application app) throws Exception {
        if (app == null) {
            throw new IllegalArgumentException("<app> must not be null!");
        }
        if (instance == null) {
            synchronized (LiveMeetManager.class) {
                if (instance == null) {
                    instance = new LiveMeetManager(app);
                }
            }
        }
    }

    /**
     * Returns null until createInst has run.
     */
    public static LiveMeetManager getInst() {
        return instance;
    }

    /**
     * True only when the singleton exists and holds a session. A join still in flight reports
     * false because the session field is set only in the success callback.
     */
    public static boolean isMeetInProgress() {
        return (instance != null && instance.getSessionProvider() != null);
    }

    /**
     * Quits the session without waiting for the SDK's answer, resets all local state at once, then
     * calls the callback synchronously. When no meet is in progress it returns false and the
     * callback is not called.
     */
    private boolean leaveMeet(final ApiCallback<Void> callback) {
        boolean result = true;
        if (!isMeetInProgress()) {
            MxLogger.e(logTag, "Leave meet failed, meet not in progress");
            result = false;
        } else {
            MxLogger.d(logTag, "Leave meet begin");
            MxSessionCoreImpl sessionProvider = getSessionProvider();
            sessionProvider.quitSession(null);
            resetMeetState();
            MxLogger.d(logTag, "Leave meet successfully!");
            if (callback != null) {
                callback.onCompleted(null);
            }
        }
        return result;
    }

    /**
     * Only the host may end the meet. forceEndSession runs asynchronously, and local state is
     * reset only when it succeeds. On failure the session is kept and the error goes to the
     * callback. A true return means the request was sent, not that the meet ended.
     */
    private boolean endMeet(final ApiCallback<Void> callback) {
        boolean result = true;
        if (!isMeetInProgress() || !isHost()) {
            MxLogger.e(logTag, "end meet failed for no meet in progress or is not host");
            result = false;
        } else {
            MxLogger.d(logTag, "End meet begin");
            MxSessionCoreImpl sessionProvider = getInst().getSessionProvider();
            sessionProvider.forceEndSession(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    MxLogger.d(logTag, "End meet successfully!");
                    resetMeetState();
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    MxLogger.e(logTag, "End meet failed and error code is " + error.getErrorCode()
                            + ", error message is " + error.getErrorMessage());
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                }
            });
        }
        return result;
    }

    /**
     * The host ends the meet for everyone, while others only leave it. With no meet in progress it
     * returns false and the callback is not called.
     */
    public boolean leaveOrEndMeet(final ApiCallback<Void> callback) {
        boolean result = true;
        if (!isMeetInProgress()) {
            MxLogger.w(logTag, "leaveOrEndMeet failed for no meet in progress");
            result = false;
        } else {
            if (getInst().isHost()) {
                result = endMeet(callback);
            } else {
                result = leaveMeet(callback);
            }
        }
        return result;
    }

    public static boolean isWhiteListActivityToHideFloatView(Activity activity) {
        // Activities of the SplashActivity type hide the floating meet view. No other activity
        // does.
        return SplashActivity.class.isInstance(activity);
    }

    protected LiveMeetManager(Application app) {
        // The application is stored before the monitor starts, because later listeners and the
        // session joins read it.
        application = app;
        try {
            MxActivityMonitor.getInstance().initialize(application);
            MxActivityMonitor.getInstance().setOnActivityChangeListener(new MxActivityMonitor.OnActivityChangeListener() {

                @Override
                public void onActivityChanged(boolean isBackground, Activity topActivity) {
                    // On a foreground activity switch during a meet, the splash screen hides the
                    // floating view. Any other activity shows it again, but only if the meet is
                    // already in float mode.
                    if (!isBackground && topActivity != null
                            && LiveMeetManager.isMeetInProgress()) {
                        if (isWhiteListActivityToHideFloatView(topActivity)) {
                            MeetFloatingViewMgr.getInstance().hideFloatView();
                        } else {
                            if (MeetFloatingViewMgr.getInstance().isFloatMode()) {
                                MeetFloatingViewMgr.getInstance().showFloatView();
                            }
                        }
                    }
                }

                @Override
                public void onAppStateChanged(boolean isBackground, Activity topActivity) {
                    Log.d(logTag, "onAppStateChanged isBackground=" + isBackground);
                    if (!isMeetInProgress()) {
                        Log.w(logTag, "onAppStateChanged there isn't Meet in progress");
                    } else {
                        // Going to the background hides the floating view. Returning shows it
                        // unless the top activity is the splash screen. Unlike onActivityChanged,
                        // this path does not check isFloatMode first.
                        if (isBackground) {
                            MeetFloatingViewMgr.getInstance().hideFloatView();
                        } else if (!isWhiteListActivityToHideFloatView(topActivity)) {
                            MeetFloatingViewMgr.getInstance().showFloatView();
                        }
                    }
                }
            });
            MxSession.initialize(app);
        } catch (Exception e) {
            e.printStackTrace();
        }
        audioRouteUtil = new AudioRouteUtil(ApplicationDelegate.getContext());
    }

    /**
     * A presenter never joins screen share. Any other participant first quits file presenting, so
     * the two share components are not joined at the same time. quitFileShare clears the local
     * provider without waiting, so joinScreenShare proceeds at once. A join failure is only
     * logged.
     */
    public void checkToJoinScreenShare() {
        Log.d(logTag, "checkToJoinScreenShare");
        if (isPresenter()) {
            Log.w(logTag, "checkToJoinFileShare presenter can't join screenshare");
        } else {
            if (getFilePresentingProvider() != null) {
                Log.d(logTag, "checkToJoinFileShare need quit filepresenting firstly");
                quitFileShare(null);
            }
            joinScreenShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    MxLogger.d(logTag, "joinScreenShare completed");
                }

                @Override
                public void onFailed(SessionError error) {
                    MxLogger.e(logTag, "joinScreenShare Failed error=" + error.toString());
                }
            });
        }
    }

    /**
     * Mirror of checkToJoinScreenShare for file presenting. A presenter is refused with
     * onFailed(null), so callbacks must accept a null error. On success MeetShareEvent 517 is
     * posted before the caller's callback runs.
     */
    public void checkToJoinFileShare(final ApiCallback<Void> callback) {
        Log.d(logTag, "checkToJoinFileShare");
        if (isPresenter()) {
            Log.w(logTag, "checkToJoinFileShare presenter can't join fileSharing");
            if (callback != null) {
                callback.onFailed(null);
            }
        } else {
            if (getScreenShareProvider() != null) {
                Log.d(logTag, "checkToJoinFileShare need quit screenshare firstly");
                quitScreenShare(null);
            }
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.d(logTag, "joinScreenShare completed");
                    postShareStartedEvent();
                    if (callback != null) {
                        callback.onCompleted(result);
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(logTag, "joinScreenShare onFailed error=" + error);
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                }
            });
        }
    }

    /**
     * Role queries return false, or null for getPresenter, when there is no session, so callers
     * can use them before joining.
     */
    public boolean isHost() {
        return getSessionProvider() == null ? false : getSessionProvider().isHost();
    }

    public boolean isFlexible() {
        return getSessionProvider() == null ? false : getSessionProvider().isFlexible();
    }

    public boolean isPresenter() {
        return getSessionProvider() == null ? false : getSessionProvider().isPresenter();
    }

    public SessionRoster getPresenter() {
        return getSessionProvider() == null ? null : getSessionProvider().getPresenter();
    }

    /**
     * Like isHost but logs an error when there is no session. It still returns false in that case.
     */
    public boolean isAttendee() {
        boolean result = true;
        if (getSessionProvider() == null) {
            MxLogger.e(logTag, "isAttendee failed for session provider is null!");
            result = false;
        } else {
            result = getSessionProvider().isAttendee();
        }
        return result;
    }

    /**
     * Without a session the callback fails with error 274, the same code used throughout for "no
     * session". With a session the request and callback go straight to the session.
     */
    public void reclaimHost(final ApiCallback<Void> callback) {
        if (getSessionProvider() == null) {
            MxLogger.e(logTag, "reclaimHost failed for session provider is null!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
        } else {
            getSessionProvider().reclaimHost(callback);
        }
    }

    /**
     * Without a session the request is only logged and dropped, since there is no callback to
     * report to.
     */
    public void setHostTo(Participant participant) {
        if (getSessionProvider() == null) {
            MxLogger.e(logTag, "setHostTo failed for session provider is null!");
        } else {
            MxLogger.d(logTag, "set host to " + participant);
            getSessionProvider().setHostTo(participant);
        }
    }

    /**
     * Reflects the session's view of other participants' video. checkToJoinOrLeaveVideo uses it to
     * decide whether to request joining video.
     */
    public boolean isOtherVideoStarted() {
        return getSessionProvider() == null ? false : getSessionProvider().isOtherVideoStarted();
    }

    public boolean isMyVideoStarted() {
        return myVideoStarted;
    }

    /**
     * Null until video is joined, because the camera capture is reached through the video
     * provider.
     */
    public CameraCapture.VideoCaptureSource getCaptureSource() {
        MxVideoProvider videoProvider = getVideoProvider();
        return videoProvider == null ? null : videoProvider.getCameraCapture().getCaptureSource();
    }

    /**
     * Reports STOPPED when there is no session.
     */
    public MxSessionProvider.MxRecordingStatus getMxRecordingStatus() {
        return getSessionProvider() == null ? MxSessionProvider.MxRecordingStatus.STOPPED : getSessionProvider().getMxRecordingStatus();
    }

    /**
     * Each startMeet overload fills a fresh config with the topic plus at most one option,
     * auto-record or original binder id, and hands it to fetchCapAndStartMeet.
     */
    public void startMeet(String topic, List<String> roleEmails, final OnMeetStartCallback callback) {
        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.topic = topic;
        fetchCapAndStartMeet(config, roleEmails, callback);
    }

    public void startMeet(String topic, List<String> roleEmails, boolean autoRecordingEnabled,
                          final OnMeetStartCallback callback) {
        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.topic = topic;
        config.autoRecordEnabled = autoRecordingEnabled;
        fetchCapAndStartMeet(config, roleEmails, callback);
    }

    public void startMeet(String topic, List<String> roleEmails,
                          String originalBinderId,
                          final OnMeetStartCallback callback) {
        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.topic = topic;
        config.originalBinderId = originalBinderId;
        fetchCapAndStartMeet(config, roleEmails, callback);
    }

    /**
     * Refreshes the user's capabilities before starting. The session is started whether the fetch
     * succeeds or fails, so a failed fetch never blocks starting a meet.
     */
    private void fetchCapAndStartMeet(final MxSessionProvider.MxSessionConfig config,
                                      final List<String> roleEmails,
                                      final OnMeetStartCallback callback) {
        UserCapInteractorImpl.getInstance().fetchUserCap(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                startSession(config, callback);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                startSession(config, callback);
            }
        });
    }

    private void startSession(MxSessionProvider.MxSessionConfig config, final OnMeetStartCallback callback) {
        // Auto-recording is kept only if it was requested and the feature config allows it. A
        // request of true with hasAutoRecording false becomes false, and a request of false stays
        // false.
        config.autoRecordEnabled = config.autoRecordEnabled ?
                MXUIFeatureConfig.hasAutoRecording() : false;
        MxLogger.d(logTag, "startSession begin");
        try {
            MxSessionManager.getInstance().joinSessionWithAccountForApp(application, SdkFactory.getBinderSdk(), config, onSessionEventListener, new ApiCallback<MxSessionCoreImpl>() {
                        @Override
                        public void onCompleted(MxSessionCoreImpl session) {
                            MxLogger.d(logTag, "startSession successfully!");
                            // Success wiring, in order: store the session, attach the elapsed-time
                            // and role listeners, mark the first join, write meet tags when this
                            // user is host, join chat, then notify the caller and the global start
                            // listener with the meet URL.
                            LiveMeetManager.this.session = session;
                            session.setMxSessionEventListener(sessionEventListener);
                            session.setOnRosterRoleChangedListener(rosterRoleListener);
                            setFirstJoin(true);
                            if (isHost()) {
                                updateMeetTags();
                            }
                            joinChat();
                            String meetId = session.getSessionId();
                            if (callback != null) {
                                callback.onMeetStarted(meetId);
                            }
                            if (MXUICustomizer.getOnStartMeetListener() != null) {
                                MXUICustomizer.getOnStartMeetListener().onStartMeetDone(meetId,
                                    getMeetUrl());
                            }
                        }

                        @Override
                        public void onFailed(SessionError error) {
                            // UserCapUtil checks the error code for meet limits before the caller
                            // and the global start listener are told about the failure.
                            UserCapUtil.checkMeetLimitationErrorCode(error.getErrorCode());
                            MxLogger.e(logTag, "Start session failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                            if (callback != null) {
                                callback.onMeetStartFailed(error.getErrorCode(), error.getErrorMessage());
                            }
                            if (MXUICustomizer.getOnStartMeetListener() != null) {
                                MXUICustomizer.getOnStartMeetListener()
                                        .onStartMeetFailed(error.getErrorCode(), error.getErrorMessage());
                            }
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a scheduled meet from its binder. The binder is rejected unless it is a meet, with
     * code 0. Otherwise it is loaded first so its auto-recording setting can be read, then the
     * session starts with the binder's name and id through the capability fetch.
     */
    public void startScheduledMeet(final UserBinder meet, final OnMeetStartCallback callback) {
        if (meet == null || !meet.isMeet()) {
            MxLogger.w(logTag, "startScheduledMeet(), the parameter is invalid!");
            if (callback != null) {
                callback.onMeetStartFailed(0, "Meet Binder is invalid!");
            }
            return;
        }

        final BinderInteractor interactor = new BinderInteractorImpl();
        interactor.init(new BinderInteractor.OnBinderCallback() {
            @Override
            public void onBinderLoadSuccess(boolean isFromServer) {
                MxLogger.d(logTag, "startScheduledMeet(), auto record enabled? "
                        + interactor.isMeetAutoRecordingEnabled());
                MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
                config.topic = meet.getName();
                config.meetBinderId = meet.getBinderId();
                config.autoRecordEnabled = interactor.isMeetAutoRecordingEnabled();
                fetchCapAndStartMeet(config, null, callback);
                // The interactor is cleaned up on both success and failure so it does not outlive
                // the single load. The remaining binder callbacks are ignored.
                interactor.cleanup();
            }

            @Override
            public void onBinderUpToDate() {}

            @Override
            public void onBinderLoadFailed(int errorCode, String errorMessage) {
                MxLogger.e(logTag, "startScheduledMeet(), meet binder load failed, error code is "
                        + errorCode + ", error message is " + errorMessage);
                interactor.cleanup();
                if (callback != null) {
                    callback.onMeetStartFailed(errorCode, errorMessage);
                }
            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> members) {}

            @Override
            public void onBinderMembersUpdated(List<BinderMember> members) {}

            @Override
            public void onBinderMembersDeleted(List<BinderMember> members) {}

            @Override
            public void onBinderThumbnailUpdated() {}

            @Override
            public void onBinderUpdated() {}

            @Override
            public void onBinderMemberTyping(BinderMember member, long timestamp) {}
        });
        interactor.load(meet);
    }

    /**
     * If the scheduled meet is already running here, meaning its session key equals the current
     * meet id, the floating view switches to full screen instead of joining again. A null meet is
     * only logged and the callback is not called.
     */
    public void joinScheduledMeet(UserBinder meet, final OnMeetJoinCallback callback) {
        if (meet == null) {
            MxLogger.w(logTag, "joinScheduledMeet(), <meet> cannot be null!");
            return;
        }
        if (meet.isMeetStarted() && StringUtils.equals(meet.getSessionKey(), getMeetId())) {
            MxLogger.d(logTag, "joinScheduledMeet(), the meet has already started, swith to fullscreen.");
            MeetFloatingViewMgr.getInstance().switchToFullScreen();
        } else {
            joinMeet(meet.getSessionKey(), callback);
        }
    }

    /**
     * Fetches the meet owner's capabilities before joining. Unlike starting a meet, a failed fetch
     * aborts the join and reports the fetch error code and message.
     */
    public void joinMeet(final String meetId, final OnMeetJoinCallback callback) {
        UserCapInteractorImpl.getInstance().fetchSessionOwnerCap(meetId, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                joinMeetSession(meetId, callback);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onMeetJoinFailed(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Refuses with code 258 when this device already holds a session. Otherwise it joins by
     * session id and wires the session like startSession. The differences are that no meet tags
     * are written and the global start listener is told before chat is joined.
     */
    private void joinMeetSession(final String meetId, final OnMeetJoinCallback callback) {
        if (isMeetInProgress()) {//We have joined other Meet
            if (callback != null) {
                callback.onMeetJoinFailed(258, "Another meet is in progress");
            }
        }
        else {
            MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
            config.sessionId = meetId;
            try {
                MxLogger.d(logTag, "joinMeetWithAccount begin!");
                MxSessionManager.getInstance().joinSessionWithAccountForApp(application, SdkFactory.getBinderSdk(), config, onSessionEventListener, new ApiCallback<MxSessionCoreImpl>() {
                            @Override
                            public void onCompleted(MxSessionCoreImpl session) {
                                MxLogger.d(logTag, "joinMeetWithAccount successfully!");
                                LiveMeetManager.this.session = session;
                                session.setOnRosterRoleChangedListener(rosterRoleListener);
                                session.setMxSessionEventListener(sessionEventListener);
                                setFirstJoin(true);
                                if (MXUICustomizer.getOnStartMeetListener() != null) {
                                    MXUICustomizer.getOnStartMeetListener()
                                            .onStartMeetDone(meetId, getMeetUrl());
                                }
                                joinChat();
                                if (callback != null) {
                                    callback.onMeetJoined(session.getSessionId());
                                }
                            }

                            @Override
                            public void onFailed(SessionError error) {
                                if (MXUICustomizer.getOnStartMeetListener() != null) {
                                    MXUICustomizer.getOnStartMeetListener().onStartMeetFailed(error.getErrorCode(), error.getErrorMessage());
                                }
                                MxLogger.e(logTag, "JoinSessionWithAccountForApp failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                                if (callback != null) {
                                    callback.onMeetJoinFailed(error.getErrorCode(), error.getErrorMessage());
                                }
                                // The limitation check runs after both failure callbacks have been
                                // notified.
                                if (UserCapUtil.checkJoinMeetLimitationErrorCode(meetId, error.getErrorCode())) {
                                    return;
                                }
                            }
                        }

                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Joins without an account: the config carries the session id and a display name, and no
     * capability fetch happens first. Code 258 is reported when a session is already held. The
     * returned MxSession is cast to MxSessionCoreImpl so it can be stored like the other join
     * paths.
     */
    public void joinSessionAsAnonymousForApp(final String meetId, final String username, final OnMeetJoinCallback callback) {
        if (isMeetInProgress()) {//We have joined other Meet
            if (callback != null) {
                callback.onMeetJoinFailed(258, "Another meet is in progress");
            }
        }
        else {
            MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
            config.sessionId = meetId;
            config.username = username;
            MxLogger.d(logTag, "joinSessionAsAnonymousForApp begin!");
            MxSessionManager.getInstance().joinSessionAsAnonymousForApp(application, SdkFactory.getBinderSdk(), config, onSessionEventListener, new ApiCallback<MxSession>() {
                        @Override
                        public void onCompleted(MxSession session) {
                            MxLogger.d(logTag, "joinSessionAsAnonymousForApp successfully!");
                            LiveMeetManager.this.session = (MxSessionCoreImpl) session;

                            LiveMeetManager.this.session.setOnRosterRoleChangedListener(rosterRoleListener);
                            LiveMeetManager.this.session.setMxSessionEventListener(sessionEventListener);
                            setFirstJoin(true);
                            if (MXUICustomizer.getOnStartMeetListener() != null) {
                                MXUICustomizer.getOnStartMeetListener()
                                        .onStartMeetDone(meetId, getMeetUrl());
                            }
                            joinChat();
                            if (callback != null) {
                                callback.onMeetJoined(LiveMeetManager.this.session.getSessionId());
                            }
                        }

                        @Override
                        public void onFailed(SessionError error) {
                            if (MXUICustomizer.getOnStartMeetListener() != null) {
                                MXUICustomizer.getOnStartMeetListener().onStartMeetFailed(error.getErrorCode(), error.getErrorMessage());
                            }
                            MxLogger.e(logTag, "joinSessionAsAnonymousForApp failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                            if (callback != null) {
                                callback.onMeetJoinFailed(error.getErrorCode(), error.getErrorMessage());
                            }
                            if (UserCapUtil.checkJoinMeetLimitationErrorCode(meetId, error.getErrorCode())) {
                                return;
                            }
                        }
                    }

            );
        }
    }

    public void invite(InviteesVO invitees, String message, ApiCallback<Void> callback) {
        // Unpacks each invitee category into inviteToMeet.
        inviteToMeet(invitees.getEmails(), invitees.getUserIds(), invitees.getUniqueIds(),
                invitees.getTeamIds(), invitees.getOrgIds(), message, callback);
    }

    public void inviteToMeet(List<String> emails, List<String> userIds, List<String> uniqueIds,
                             List<String> teamIds, Map<String,List<String>> orgIds,
                             String message, final ApiCallback<Void> callback) {
        // Without a session the invite is only logged, and the callback is not called.
        if (getSessionProvider() == null) {
            MxLogger.w(logTag, "Invite to meet failed for session provider is null!");
        } else {
            getSessionProvider().inviteToMeet(emails, userIds, uniqueIds, teamIds,
                    orgIds, message, callback);
        }
    }

    /**
     * Built once in the constructor. joinAudio starts it and registers this manager for noise and
     * quiet callbacks. leaveAudio stops it, and resetMeetState stops it only when VoIP was still
     * joined.
     */
    private AudioRouteUtil audioRouteUtil;

    @Override
    public void onNoise() {
        // Switches to the speakerphone only when it is off, so AudioEvent 1793 is posted only on
        // an actual route change. onQuiet does the reverse.
        if (!AndroidUtils.isSpeakerphoneOn(ApplicationDelegate.getContext())) {
            AndroidUtils.turnOnSpeaker(ApplicationDelegate.getContext(), true);
            MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(1793));
        }
    }

    @Override
    public void onQuiet() {
        if (AndroidUtils.isSpeakerphoneOn(ApplicationDelegate.getContext())) {
            AndroidUtils.turnOnSpeaker(ApplicationDelegate.getContext(), false);
            MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(1793));
        }
    }

    /**
     * Requires a session and no VoIP provider yet. A second call while joined is only logged.
     * isMuted decides whether the user enters the VoIP channel muted.
     */
    public void joinAudio(boolean isMuted) {
        if (getSessionProvider() == null) {
            MxLogger.e(logTag, "Not in session, joinAudio failed!");
        } else if (getVoipProvider() != null) {
            MxLogger.e(logTag, "Already joined voip, join voip failed!");
        } else {
            try {
                getSessionProvider().joinAudioWithVoip(isMuted, new VoipProvider.OnVoipEventListener() {

                    @Override
                    public void onVoipQualityUpdated(VoipProvider provider,
                                                     List<VoipProvider.VoipQualityData> qualityOfParticipants) {
                        // Quality reports are stored per participant id, overwriting older ones.
                        // AudioEvent 1797 carries the reported list as its tag only when the list
                        // is non-empty.
                        for (VoipProvider.VoipQualityData qualityData : qualityOfParticipants) {
                            voipQualityMap.put(qualityData.participant.getParticipantId(), qualityData);
                        }
                        if (qualityOfParticipants != null && !qualityOfParticipants.isEmpty()) {
                            MxMeetBusProvider.AudioEvent evt =
                                    new MxMeetBusProvider.AudioEvent(1797);
                            evt.setTag(qualityOfParticipants);
                            MxMeetBusProvider.post(evt);
                        }
                    }


                    @Override
                    public void onActiveSpeakers(VoipProvider provider, List<Participant> speakers) {
                        showActiveSpeakersToast(speakers);
                    }
                }, new ApiCallback<VoipProvider>() {
                    @Override
                    public void onCompleted(VoipProvider provider) {
                        // After joining, audio goes to the speakerphone unless a wired headset is
                        // plugged in. Switching posts 1793. Audio route monitoring then starts so
                        // onNoise and onQuiet can switch routes later.
                        voipProvider = (MxVoipProvider) provider;
                        MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(1794));
                        if (!audioManager.isWiredHeadsetOn()) {
                            AndroidUtils.turnOnSpeaker(ApplicationDelegate.getContext(), true);
                            MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(1793));
                        }
                        if(audioRouteUtil != null) {
                            audioRouteUtil.init();
                            audioRouteUtil.setAudioRouteCallback(LiveMeetManager.this);
                        }
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        // A failed VoIP join is only logged, and no event is posted.
                        MxLogger.e(logTag, "joinAudioWithVoip failed and error=" + error);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing if VoIP is not joined. Otherwise it asks the SDK to quit without waiting, stops
     * route monitoring, clears the provider and posts AudioEvent 1795 so the UI shows audio as
     * left.
     */
    public void leaveAudio() {
        VoipProvider currentVoipProvider = getVoipProvider();
        if (currentVoipProvider != null) {
            currentVoipProvider.quitVoip(null);
            if(audioRouteUtil != null)
            {
                audioRouteUtil.deinit();
            }
            voipProvider = null;
            MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(1795));
        }
    }

    /**
     * Every join path calls this automatically after a successful join. It refuses a second join
     * while chatProvider is set.
     */
    public void joinChat() {
        if (getSessionProvider() == null) {
            MxLogger.e(logTag, "Session not joined and join chat failed!");
        } else if (chatProvider != null) {
            MxLogger.e(logTag, "Already joined chat and join chat failed!");
        } else {
            try {
                getSessionProvider().joinChat(new ChatProvider.OnChatEventListener() {
                    @Override
                    public void onReceiveMessages(ChatProvider provider, List<ChatMessage> messages) {
                        // Counts messages from others as unread. Messages with a null sender and
                        // the user's own messages do not count. For a batch of three with two from
                        // others, the count rises by 2. MeetChatEvent 2058 is posted with the
                        // batch even when it is null.
                        if (messages != null) {
                            for (ChatMessage msg : messages) {
                                Participant sender = msg.getSender();
                                if(sender != null && !sender.isMyself()) {
                                    unreadMessageCount.incrementAndGet();
                                }
                            }
                        }
                        MxMeetBusProvider.MeetChatEvent evt =
                                new MxMeetBusProvider.MeetChatEvent(2058);
                        evt.param1 = messages;
                        MxMeetBusProvider.post(evt);
                    }
                }, new ApiCallback<ChatProvider>() {
                    @Override
                    public void onCompleted(ChatProvider chatProvider) {
                        MxLogger.d(logTag, "Join chat successfully!");
                        LiveMeetManager.this.chatProvider = chatProvider;
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        MxLogger.e(logTag, "Join chat failed and error code is " + error.getErrorCode()
                                + ", error message is " + error.getErrorMessage());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Without a session it fails with error 274. If video is already joined it reports success at
     * once. Otherwise the status becomes Joining before the SDK call, so checkToJoinOrLeaveVideo
     * does not request another join while this one is pending.
     */
    public void joinVideo(final ApiCallback<Void> callback) {
        if (getSessionProvider() == null) {
            MxLogger.e(logTag, "Session not joined, join video failed!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
        } else {
            if (!isVideoSessionJoined()) {
                if (videoScreenView == null) {
                    videoScreenView = new MXMainScreenView(ApplicationDelegate.getContext());
                }
                try {
                    videoStatus = VideoStatus.VideoStatusJoining;
                    getSessionProvider().joinVideo(videoScreenView, new ApiCallback<VideoProvider>() {
                        @Override
                        public void onCompleted(VideoProvider videoProvider) {
                            // On success the status is set, the global video listener is told and
                            // the provider is stored before the caller's callback runs. Failure or
                            // an exception puts the status back to Unspecified.
                            videoStatus = VideoStatus.VideoStatusJoined;
                            if (MXUICustomizer.getOnVideoStatusChangeListener() != null) {
                                MXUICustomizer.getOnVideoStatusChangeListener().onVideoJoined();
                            }
                            LiveMeetManager.this.videoProvider = (MxVideoProvider) videoProvider;
                            if (callback != null) {
                                callback.onCompleted(null);
                            }
                        }

                        @Override
                        public void onFailed(SessionError error) {
                            videoStatus = VideoStatus.VideoStatusUnspecified;
                            if (callback != null) {
                                callback.onFailed(error);
                            }
                        }
                    });
                } catch (Exception e) {
                    videoStatus = VideoStatus.VideoStatusUnspecified;
                    e.printStackTrace();
                }
            } else if (callback != null) {
                callback.onCompleted(null);
            }
        }
    }

    public void leaveVideo() {
        // The screen view is detached and dropped even when video was never joined. The remaining
        // steps run only when a video provider exists.
        if (videoScreenView != null) {
            videoScreenView.setOwnerView(null);
            videoScreenView = null;
        }
        if (getSessionProvider() == null) {
            MxLogger.e(logTag, "leaveVideo,  mSessionProvider is null");
        } else if (getVideoProvider() == null) {
            MxLogger.e(logTag, "leaveVideo failed for video provider is already null!");
        } else {
            // Quitting is not awaited. The status moves from Leaving to Left in the same call, the
            // global listener hears onVideoLeft, and the own-camera flag is cleared because the
            // camera goes away with the provider.
            videoStatus = VideoStatus.VideoStatusLeaving;
            VideoProvider currentVideoProvider = getVideoProvider();
            if (currentVideoProvider != null) {
                currentVideoProvider.quitVideo(null);
            }
            videoProvider = null;
            videoStatus = VideoStatus.VideoStatusLeft;
            if (MXUICustomizer.getOnVideoStatusChangeListener() != null) {
                MXUICustomizer.getOnVideoStatusChangeListener().onVideoLeft();
            }
            myVideoStarted = false;
        }
    }

    /**
     * Plain flag and source storage for callers. resetMeetState puts both back to false and Front.
     */
    public void setNeedReopenCamera(boolean need) {
        needReopenCamera = need;
    }

    public boolean getNeedReopenCamera() {
        return needReopenCamera;
    }

    public void setLastCameraSource(CameraCapture.VideoCaptureSource source) {
        lastCameraSource = source;
    }

    public CameraCapture.VideoCaptureSource getLastCameraSource() {
        return lastCameraSource;
    }

    /**
     * Fails with 274 without a session and with 1296 when video is not joined. myVideoStarted
     * turns true right after the switch-on request, so it reads true while the camera result is
     * pending. The failure callback sets it back to false.
     */
    public void turnOnMyVideo(CameraCapture.VideoCaptureSource captureSource,
                              final ApiCallback<Void> callback) {
        MxLogger.d(logTag, "turnOnMyVideo begin");
        if (getSessionProvider() == null) {
            MxLogger.e(logTag, "turnOnMyVideo,  mSessionProvider is null");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
        } else if (getVideoProvider() == null) {
            MxLogger.e(logTag, "Has not joined video yet!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(1296));
            }
        } else {
            VideoProvider currentVideoProvider = getVideoProvider();
            if (currentVideoProvider != null) {
                currentVideoProvider.getCameraCapture().switchOnCamera(captureSource, new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        MxLogger.d(logTag, "turnOnMyVideo successfully!");
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        MxLogger.e(logTag, "turnOnMyVideo failed and error code is " + error.getErrorCode()
                                + ", error message is " + error.getErrorMessage());
                        myVideoStarted = false;
                        if (callback != null) {
                            callback.onFailed(error);
                        }
                    }
                });
                myVideoStarted = true;
            }
        }
    }

    /**
     * Clears myVideoStarted in every branch, including the error branches, so the UI treats the
     * camera as off even when turning it off could not be requested. Success is logged without
     * waiting for the camera result.
     */
    public void turnOffMyVideo(ApiCallback<Void> callback) {
        MxLogger.d(logTag, "turnOffMyVideo begin");
        if (getSessionProvider() == null) {
            MxLogger.e(logTag, "turnOffMyVideo, mSessionProvider is null");
            myVideoStarted = false;
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
        } else if (getVideoProvider() == null) {
            MxLogger.e(logTag, "turnOffMyVideo, Has not joined video yet!");
            myVideoStarted = false;
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(1296));
            }
        } else {
            getVideoProvider().getCameraCapture().switchOffCamera(callback);
            myVideoStarted = false;
            MxLogger.d(logTag, "turnOffMyVideo successfully!");
        }
    }

    private MxSessionCoreImpl getSessionProvider() {
        return session;
    }

    public boolean isVideoSessionJoining() {
        return videoStatus == VideoStatus.VideoStatusJoining;
    }

    /**
     * Decided by whether a video provider is held, not by videoStatus. It is true only after
     * joinVideo has completed and until leaveVideo or resetMeetState.
     */
    public boolean isVideoSessionJoined() {
        return videoProvider != null;
    }

    public MxScreenShareProvider getScreenShareProvider() {
        return screenShareProvider;
    }

    /**
     * True only when a session exists, branding enables meet telephony, the session lists at least
     * one call-in number and this user is not already dialled in. For example, with telephony
     * enabled and two numbers listed, it returns false once the user's call-in status is anything
     * other than None.
     */
    public boolean hasTelephony() {
        boolean result = false;
        if (getSessionProvider() == null) {
            MxLogger.e(logTag, "Session not joined, hasTelephony failed!");
        } else {
            boolean isFeatureEnabled = Branding.getInstance().hasMeetTelephony();
            MxLogger.d(logTag, "telephony feature is enabled? " + isFeatureEnabled);
            if (!isFeatureEnabled) {
            } else if (getSessionProvider().getTelephonyCallinNumbers().size() <= 0) {
                MxLogger.w(logTag, "No telephone numbers!");
            } else {
                MxLogger.d(logTag, "telephony status:"
                        + getSessionProvider().getMyself().getCallInStatus());
                if (getSessionProvider().getMyself().getCallInStatus()
                        == Participant.CallInStatus.None) {
                    result = true;
                }
            }
        }
        return result;
    }

    public VoipProvider getVoipProvider() {
        return voipProvider;
    }

    public ChatProvider getChatProvider() {
        return chatProvider;
    }

    public MxVideoProvider getVideoProvider() {
        return videoProvider;
    }

    public List<Participant> getAllParticipants() {
        // Without a session it returns a new empty list rather than null, so callers can iterate
        // without checking.
        return getSessionProvider() == null ? new ArrayList<Participant>()
                : getSessionProvider().getParticipants();
    }

    /**
     * Reports whether a component has been started in the session by anyone. Whether this device
     * joined it is shown by getFilePresentingProvider or getScreenShareProvider instead.
     */
    public boolean isFileSharingStarted() {
        return getSessionProvider() == null ? false : getSessionProvider().isComponentStarted(MxSession.ComponentType.FilePresenting);
    }

    public boolean isScreenSharingStarted() {
        return getSessionProvider() == null ? false : getSessionProvider().isComponentStarted(MxSession.ComponentType.ScreenShare);
    }

    public boolean isSharingInProgress() {
        return isFileSharingStarted() || isScreenSharingStarted();
    }

    /**
     * Reads the session field directly while holding rosterLock and returns null when there is no
     * session.
     */
    public SessionRoster getMyRoster() {
        synchronized (rosterLock) {
            SessionRoster roster = null;
            if (session == null) {
                MxLogger.e(logTag, "getMyRoster failed for session provider is null!");
            } else {
                roster = (SessionRoster) session.getMyself();
            }
            return roster;
        }
    }

    /**
     * The binder accessors return null, with a warning, when there is no session.
     */
    public UserBinder getUserBinder() {
        UserBinder result = null;
        if (getSessionProvider() == null) {
            MxLogger.w(logTag, "getUserBinder failed for session provider is null!");
        } else {
            result = getSessionProvider().getUserBinder();
        }
        return result;
    }

    public BinderObject getBinderObject() {
        BinderObject result = null;
        if (getSessionProvider() == null) {
            MxLogger.w(logTag, "getBinderObject failed for session provider is null!");
        } else {
            result = getSessionProvider().getBinderObject();
        }
        return result;
    }

    /**
     * Like getAllParticipants, returns an empty list when there is no session.
     */
    public List<MxSession.PhoneNumberInfo> getTelephonyCallinNumbers() {
        return getSessionProvider() == null ? new ArrayList<MxSession.PhoneNumberInfo>() : getSessionProvider().getTelephonyCallinNumbers();
    }

    public boolean hasFilesToSave() {
        // Returns false when there is no session, otherwise the session's answer.
        boolean result = true;
        if (getSessionProvider() == null) {
            MxLogger.w(logTag, "hasFilesToSave return false for session provider is null!");
            result = false;
        } else {
            result = getSessionProvider().hasFilesToSave();
        }
        return result;
    }

    public boolean isAudioConfReady() {
        boolean result = false;
        if (getSessionProvider() == null) {
            MxLogger.w(logTag, "isAudioConfReady return false for session provider is null!");
            result = false;
        } else {
            result = getSessionProvider().isAudioConfReady();
        }
        return result;
    }

    /**
     * Fire and forget: no callback is given and the missing-session case is only logged.
     */
    public void muteAll() {
        if (getSessionProvider() == null) {
            MxLogger.w(logTag, "muteAll failed for session provider is null!");
        } else {
            getSessionProvider().muteAllPeers(null);
        }
    }

    /**
     * Without a session the callback is not called. With a session, the session handles the
     * callback for both mute and unmute.
     */
    public void mutePeers(List<Participant> peers, final ApiCallback<Void> callback) {
        if (getSessionProvider() == null) {
            MxLogger.w(logTag, "mutePeers failed for session provider is null!");
        } else {
            getSessionProvider().mutePeers(peers, callback);
        }
    }

    public void unmutePeers(List<Participant> peers, final ApiCallback<Void> callback) {
        if (getSessionProvider() == null) {
            MxLogger.w(logTag, "unmutePeers failed for session provider is null!");
        } else {
            getSessionProvider().unmutePeers(peers, callback);
        }
    }

    /**
     * Returns the MxSession RecordingStatus, None without a session. This differs from
     * getMxRecordingStatus, which uses the provider's status type and defaults to STOPPED.
     */
    public MxSession.RecordingStatus getRecordingStatus() {
        MxSession.RecordingStatus status = MxSession.RecordingStatus.None;
        if (getSessionProvider() == null) {
            MxLogger.w(logTag, "Get recording status failed for session provider is null!");
        } else {
            status = getSessionProvider().getRecordingStatus();
        }
        return status;
    }

    /**
     * Unlike the list getters above, this returns null rather than an empty list when there is no
     * session.
     */
    public List<EntityBase> getAllPages() {
        List<EntityBase> result = null;
        if (getSessionProvider() == null) {
            MxLogger.w(logTag, "getAllPages failed for session provider is null!");
        } else {
            result = getSessionProvider().getAllPages();
        }
        return result;
    }

    public Bitmap getMonitorBitmap() {
        Bitmap result = null;
        if (getSessionProvider() == null) {
            MxLogger.w(logTag, "getMonitorBitmap failed for session provider is null!");
        } else {
            result = getSessionProvider().getMonitorBitmap();
        }
        return result;
    }

    /**
     * Adapts the session's Interactor.Callback to ApiCallback. An error code and message are
     * wrapped into a SessionError through SessionErrorImp. Without a session the callback is not
     * called.
     */
    public void IsSameUser(SessionRoster rosterOne, SessionRoster rosterTwo, final ApiCallback<Void> callback) {
        if (getSessionProvider() == null) {
            MxLogger.w(logTag, "isSameUser call failed for session provider is null!");
        } else {
            getSessionProvider().IsSameUser(rosterOne, rosterTwo, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void res) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onError(int code, String message) {
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(code, message));
                    }
                }
            });
        }
    }

    public void setPresenterTo(SessionRoster roster) {
        if (getSessionProvider() == null) {
            MxLogger.w(logTag, "setPresenterTo failed for session provider is null!");
        } else {
            MxLogger.d(logTag, "set presenter to " + roster);
            getSessionProvider().setPresenterTo(roster);
        }
    }

    /**
     * Without a session the request is dropped and the callback is not called.
     */
    public void fetchMeetRecordingPublicViewUrl(OnRequestPublicViewUrlCallback callback) {
        if (getSessionProvider() == null) {
            MxLogger.w(logTag, "fetchMeetRecordingPublicViewUrl failed for session provider is null!");
        } else {
            getSessionProvider().fetchMeetRecordingPublicViewUrl(callback);
        }
    }

    /**
     * Null without a session. MeetShareEvent 514, posted when the sharing page switches, tells
     * subscribers when to read it again.
     */
    public BinderPage getSharingPage() {
        BinderPage result = null;
        if (getSessionProvider() == null) {
            MxLogger.w(logTag, "getSharingPage failed for session provider is null!");
        } else {
            result = getSessionProvider().getSharingPage();
        }
        return result;
    }

    public boolean isFirstJoin() {
        return firstJoin;
    }

    public void setFirstJoin(boolean firstJoin) {
        LOG.info("setFirstJoin(), firstJoin={}", firstJoin);
        this.firstJoin = firstJoin;
    }

    /**
     * Stores the caller's flags object itself, so resetAudioOnFlag and resetVideoOnFlag change
     * that same object. resetMeetState drops it after the meet.
     */
    public void setMeetFlags(MXUIFeatureCustomizeConfigure.MeetFlags meetFlags) {
        LOG.info("setMeetFlags(), flags={}", meetFlags);
        this.meetFlags = meetFlags;
    }

    public boolean audioNeedAutoJoin() {
        // Per-meet flags win when set. For example, flags with autoJoinVOIP false give false even
        // if the global config enables auto-join.
        return meetFlags != null ? meetFlags.autoJoinVOIP : MXUIFeatureConfig.hasAutoJoinVOIP();
    }

    public void resetAudioOnFlag() {
        if (meetFlags != null) {
            LOG.info("reset 'audio on' flag.");
            // Changes only the per-meet flags, so auto-join happens once. Without per-meet flags
            // the global setting is left alone.
            meetFlags.autoJoinVOIP = false;
        }
    }

    public boolean videoNeedAutoStart() {
        // Auto-start of video exists only through per-meet flags. Without them the answer is
        // false.
        return (meetFlags != null && meetFlags.autoStartVideo);
    }

    public void resetVideoOnFlag() {
        if (meetFlags != null) {
            LOG.info("reset 'video on' flag.");
            meetFlags.autoStartVideo = false;
        }
    }

    public boolean dsNeedAutoStart() {
        return MXUIFeatureConfig.hasAutoStartDS();
    }

    /**
     * Participants without a stored quality report are treated as Good.
     */
    public VoipProvider.VoipQuality getQualityByParticipantId(String rosterId) {
        VoipProvider.VoipQualityData qos = voipQualityMap.get(rosterId);
        return qos != null ? voipQualityMap.get(rosterId).quality : VoipProvider.VoipQuality.Good;
    }

    public MXMainScreenView getVideoScreenView() {
        return videoScreenView;
    }

    /**
     * Maps each status to the matching session call with no callback, so the outcome is not
     * reported back. A status outside the four listed does nothing. Without a session it only
     * logs.
     */
    public void setRecordingStatus(MxSessionProvider.MxRecordingStatus newStatus) {
        MxLogger.d(logTag, "setRecordingStatus(), newStatus=" + newStatus);
        if (getSessionProvider() == null) {
            LOG.warn("setRecordingStatus(), session provider cannot be null!");
            return;
        }

        if (newStatus == MxSessionProvider.MxRecordingStatus.STARTED) {
            getSessionProvider().startRecording(null);
        } else if (newStatus == MxSessionProvider.MxRecordingStatus.RESUMED) {
            getSessionProvider().resumeRecording(null);
        } else if (newStatus == MxSessionProvider.MxRecordingStatus.PAUSED) {
            getSessionProvider().pauseRecording(null);
        } else if (newStatus == MxSessionProvider.MxRecordingStatus.STOPPED) {
            getSessionProvider().stopRecording(null);
        }
    }

    public String getMeetId() {
        // Returns an empty string rather than null without a session, so string comparisons such
        // as those in isMeetRunning and joinScheduledMeet do not need a null check.
        return getSessionProvider() == null ? ""
                : getSessionProvider().getSessionId();
    }

    public String getMeetUrl() {
        String meetUrl = null;
        if (getSessionProvider() == null) {
            MxLogger.e(logTag, "getMeetUrl failed for session provider is null!");
        } else {
            // Joins the domain URL and session id with a slash, giving "<domain>/<sessionId>".
            // Without a session it returns null.
            meetUrl = String.format("%s/%s", ApplicationDelegate.getInstance().getDomainUrl(),
                    getSessionProvider().getSessionId());
        }
        return meetUrl;
    }

    /**
     * Retrieve UserBinder object with meet session key.
     *
     * @param sessionKey session key used to identify a meet.
     * @param callback callback used to receive binder object.
     */
    public void retrieveMeetBinder(final String sessionKey, final Interactor.Callback<UserBinder> callback) {
        // An empty key or a missing SDK returns at once, and the callback is not called.
        if (StringUtils.isEmpty(sessionKey)) {
            LOG.warn("retrieveMeetBinder(), <sessionKey> cannot be empty!");
            return;
        }

        MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
        if (binderSdk == null) {
            LOG.error("Binder SDK is not ");
            return;
        }

        // send SDK request
        JsonRequest req = new JsonRequest("USER_QUERY_USERBOARD_BY_MEET_KEY");
        // Each request gets a new random id. The object id is the current user's id and the meet
        // key is the only data item.
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderSdk.getUserId());
        req.addDataItem("meet_key", sessionKey);
        LOG.info("retrieveMeetBinder(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // On success with data, the UserBinder carries only its id and the current user's
                // id as object id. Success without data calls onCompleted(null). Any other
                // response code passes the server's error code and description to onError.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS)
                {
                    UserBinder meet = null;
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        meet = new UserBinder();
                        meet.setId(data.stringValueWithKey("id"));
                        meet.setObjectId(binderSdk.getUserId());
                    }
                    if (callback != null) {
                        callback.onCompleted(meet);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Clean up after finished a meet
     */
    private void resetMeetState() {
        // Runs after leaveMeet, a successful endMeet and onSessionEnded. It only drops references
        // and does not quit the providers, because the session is already gone or being quit. The
        // meet service is told to end and every per-meet flag, cache and provider is cleared.
        if (videoScreenView != null) {
            videoScreenView.setOwnerView(null);
            videoScreenView = null;
        }
        stopMeetService();
        myVideoStarted = false;
        firstJoin = false;
        meetFlags = null;
        binderTags = null;
        MXUIMeetTagConfig.getInstance().cleanup();
        voipQualityMap.clear();
        videoStatus = VideoStatus.VideoStatusUnspecified;
        meetExpiredNotified = false;
        meetExpiringNotified = false;
        chatProvider = null;
        // Route monitoring is stopped only if VoIP was still joined, because leaveAudio already
        // stopped it otherwise.
        if (voipProvider != null && audioRouteUtil != null) {
            audioRouteUtil.deinit();
        }
        voipProvider = null;
        videoProvider = null;
        screenShareProvider = null;
        filePresentingProvider = null;
        needReopenCamera = false;
        lastCameraSource = CameraCapture.VideoCaptureSource.Front;
        // The session is cleared near the end, so isMeetInProgress reports false from here on.
        // Then the VoIP-left listener is told, any proximity wake lock is released and the unread
        // counter returns to zero.
        session = null;
        toggleAutoScreenOff(false);
        resetUnreadMessageCount();
    }

    /**
     * Makes this device the screen sharer. It fails with 274 without a session and with 514 when a
     * screen share provider is already held.
     */
    public void startScreenShare(final ApiCallback<Void> callback) {
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
        } else {
            if (getScreenShareProvider() != null) {
                if (callback != null) {
                    callback.onFailed(SessionErrorImp.getError(514));
                }
            } else {
                try {
                    MxLogger.d(logTag, "start screen share begin.");
                    getSessionProvider().startScreenShare(new ScreenShareProvider.OnScreenShareEventListener() {

                                @Override
                                public void onScreenShareStopped(ScreenShareProvider provider) {
                                    // When the share stops, the provider is cleared,
                                    // MeetShareEvent 520 is posted, and a meet shown in float mode
                                    // switches back to full screen.
                                    MxLogger.d(logTag, "startScreenShare->onScreenShareStopped ");
                                    screenShareProvider = null;
                                    MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(520);
                                    MxMeetBusProvider.post(event);
                                    if (MeetFloatingViewMgr.getInstance().isFloatMode()) {
                                        getSessionProvider().postServerLog(logTag, "onScreenShareStopped need switch to FullScreen ");
                                        MeetFloatingViewMgr.getInstance().switchToFullScreen();
                                    }
                                }
                            }, new ApiCallback<ScreenShareProvider>() {

                                @Override
                                public void onCompleted(ScreenShareProvider screenShareProvider) {
                                    MxLogger.d(logTag, "startScreenShare successfully!");
                                    // The new share is paused at once without notifying others,
                                    // before the caller is told and MeetShareEvent 519 is posted.
                                    // pauseScreenShare acts only if the session reports screen
                                    // sharing as started.
                                    LiveMeetManager.this.screenShareProvider = (MxScreenShareProvider) screenShareProvider;
                                    pauseScreenShare(false);
                                    if (callback != null) {
                                        callback.onCompleted(null);
                                    }
                                    MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(519);
                                    MxMeetBusProvider.post(event);
                                }

                                @Override
                                public void onFailed(SessionError error) {
                                    MxLogger.d(logTag, "startScreenShare failed error=" + error);
                                    if (callback != null) {
                                        callback.onFailed(error);
                                    }
                                }
                            }

                    );
                    // Runs right after the start request, not in its callback. The floating meet
                    // view is excluded and the pause and resume toasts are attached only if the
                    // session already exposes a screen share provider at this point.
                    if (getSessionProvider().getScreenShareProvider() != null) {
                        getSessionProvider().getScreenShareProvider().setIgnoreViews(ignoreViewNames);
                        getSessionProvider().getScreenShareProvider().setScreenShareEventListener(screenShareEventListener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Without a session it fails with 274, and without a provider it reports success. The local
     * provider is cleared right after the quit request without waiting, and error 260 from the SDK
     * is treated as success.
     */
    public void quitScreenShare(final ApiCallback<Void> callback) {
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            MxLogger.e(logTag, "Not in session, stop screen share failed!");
        } else if (getScreenShareProvider() == null) {
            if (callback != null) {
                callback.onCompleted(null);
            }
        } else {
            getScreenShareProvider().quitShare(new ApiCallback<Void>() {

                        @Override
                        public void onCompleted(Void result) {
                            MxLogger.d(logTag, "Stop screen share successfully!");
                            if (callback != null) {
                                callback.onCompleted(null);
                            }
                        }

                        @Override
                        public void onFailed(SessionError error) {
                            MxLogger.e(logTag, "Stop screen share failed and error code is " + error.getErrorCode()
                                    + ", error message is " + error.getErrorMessage());
                            if (error.getErrorCode() == 260) {
                                if (callback != null) {
                                    callback.onCompleted(null);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailed(error);
                                }
                            }
                        }
                    }

            );
            screenShareProvider = null;
        }
    }

    /**
     * Unlike quitScreenShare, the provider is cleared only when the force-end succeeds or fails
     * with 260. Any other failure keeps it so the call can be retried.
     */
    public void forceendScreenShare(final ApiCallback<Void> callback) {
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            MxLogger.e(logTag, "Not in session, force end screen share failed!");
        } else if (getScreenShareProvider() == null) {
            if (callback != null) {
                callback.onCompleted(null);
            }
        } else {
            getScreenShareProvider().forceEndShare(new ApiCallback<Void>() {

                @Override
                public void onCompleted(Void result) {
                    screenShareProvider = null;
                    MxLogger.d(logTag, "Force end screen share successfully!");
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    MxLogger.e(logTag, "Force end screen share failed and error code is " + error.getErrorCode()
                            + ", error message is " + error.getErrorMessage());
                    if (error.getErrorCode() == 260) {
                        screenShareProvider = null;
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(error);
                        }
                    }
                }
            });
        }
    }

    /**
     * Joins another participant's screen share as a viewer. It fails with 274 without a session
     * and reports success at once when already joined.
     */
    public void joinScreenShare(final ApiCallback<Void> callback) {
        if (getSessionProvider() == null) {
            MxLogger.e(logTag, "Failed to join screen share for has not joined session yet!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
        } else {
            if (getScreenShareProvider() != null) {
                MxLogger.w(logTag, "Join screen share failed for we has joined screen share already!");
                if (callback != null) {
                    callback.onCompleted(null);
                }
            } else {
                try {
                    MxLogger.d(logTag, "join screen share begin!");
                    getSessionProvider().joinScreenShare(new ScreenShareProvider.OnScreenShareEventListener() {

                                @Override
                                public void onScreenShareStopped(ScreenShareProvider provider) {
                                    MxLogger.d(logTag, "screen share stopped!");
                                    screenShareProvider = null;
                                    MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(520);
                                    MxMeetBusProvider.post(event);
                                    // When a viewed share stops, the provider is cleared and
                                    // MeetShareEvent 520 is posted. The switch back to full screen
                                    // happens only for a presenter who is in float mode.
                                    if (getInst().isPresenter() && MeetFloatingViewMgr.getInstance().isFloatMode()) {
                                        getSessionProvider().postServerLog(logTag, "onScreenShareStopped need switch to FullScreen ");
                                        MeetFloatingViewMgr.getInstance().switchToFullScreen();
                                    }
                                }
                            }, new ApiCallback<ScreenShareProvider>() {

                                @Override
                                public void onCompleted(ScreenShareProvider screenShareProvider) {
                                    MxLogger.d(logTag, "Join screen share successfully!");
                                    LiveMeetManager.this.screenShareProvider = (MxScreenShareProvider) screenShareProvider;
                                    if (callback != null) {
                                        callback.onCompleted(null);
                                    }
                                    MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(519);
                                    MxMeetBusProvider.post(event);
                                }

                                @Override
                                public void onFailed(SessionError error) {
                                    MxLogger.e(logTag, "Join screen failed and error code is " + error.getErrorCode()
                                            + ", error message is " + error.getErrorMessage());
                                    if (callback != null) {
                                        callback.onFailed(error);
                                    }
                                }
                            }

                    );
                    // Viewers get only the pause and resume toast listener. No views are ignored
                    // because nothing is captured here.
                    if (getSessionProvider().getScreenShareProvider() != null) {
                        getSessionProvider().getScreenShareProvider().setScreenShareEventListener(screenShareEventListener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void resumeScreenShare(boolean sendNotify) {
        // Acts only when the session reports screen sharing as started and this device holds the
        // provider. There is no callback. sendNotify is passed through unchanged.
        if (isScreenSharingStarted() && getScreenShareProvider() != null) {
            getScreenShareProvider().resumeShare(sendNotify, null);
        }
    }

    public String getTagValue(String tagKey, String defValue) {
        // Looks up a binder tag by exact name and returns the value of the first match. It returns
        // defValue when there is no session, no binder, no tags or no match. For example,
        // getTagValue("MEET_WITHOUT_VIDEO", "0") gives "1" if the host wrote that tag and "0"
        // otherwise.
        if (getSessionProvider() != null && getBinderObject() != null) {
            if (binderTags == null) {
                binderTags = getBinderObject().getTags();
            }
            if (binderTags != null) {
                for (BinderTag tag : binderTags) {
                    String name = tag.getName();
                    if (name.equals(tagKey)) {
                        defValue = tag.getValue();
                        break;
                    }
                }
            }
        }

        return defValue;
    }

    /**
     * Called only by startSession when the starter is host. It turns the local meet tag flags into
     * binder tags with the value "1". For the "WITHOUT" keys the flag is negated, so hasVideo
     * false writes MEET_WITHOUT_VIDEO. Nothing is sent when no flag applies, and the result of
     * createTags is ignored.
     */
    private void updateMeetTags() {
        if (getSessionProvider() != null) {
            BinderObject binderObject =
                    getSessionProvider().getBinderObject();
            BinderInteractor binderInteractor = new BinderInteractorImpl(binderObject);
            MXUIMeetTagConfig.MeetTagsFlags meetTagFlags =
                    MXUIMeetTagConfig.getInstance().getLocalMeetTagFlags();
            HashMap<String, String> tagsMap = new HashMap<>();
            if (!meetTagFlags.hasSharingFiles) {
                tagsMap.put("MEET_WITHOUT_SHARE_FILE", "1");
            }
            if (!meetTagFlags.hasSharing) {
                tagsMap.put("MEET_WITHOUT_SHARING", "1");
            }
            if (!meetTagFlags.enableAttendeeAnnotate) {
                tagsMap.put("MEET_ATTENDEE_WITHOUT_ANNOTATE", "1");
            }
            if (!meetTagFlags.hasInviteParticipants) {
                tagsMap.put("MEET_WITHOUT_INVITE", "1");
            }
            if (!meetTagFlags.hasVideo) {
                tagsMap.put("MEET_WITHOUT_VIDEO", "1");
            }
            if (!meetTagFlags.hasAudio) {
                tagsMap.put("MEET_WITHOUT_AUDIO", "1");
            }
            if (!meetTagFlags.hasInviteForAttendee) {
                tagsMap.put("MEET_ATTENDEE_WITHOUT_INVITE", "1");
            }
            if (meetTagFlags.participantPanelDisabled) {
                tagsMap.put("MEET_WITHOUT_PARTICIPANT", "1");
            }
            if (meetTagFlags.hasAutoJoinMeet) {
                tagsMap.put("MEET_AUTO_JOIN_AUDIO", "1");
            }
            if (!meetTagFlags.hasUnmuteForAttendee) {
                tagsMap.put("MEET_ATTENDEE_AUDIO_WITHOUT_UNMUTE", "1");
            }
            if (meetTagFlags.attendeeJoinMeetMuted) {
                    tagsMap.put("MEET_ATTENDEE_AUDIO_MUTEONENTRY", "1");
            }
            if (!meetTagFlags.hasVideoForAttendee) {
                tagsMap.put("MEET_ATTENDEE_WITHOUT_VIDEO", "1");
            }
            if (meetTagFlags.unMuteAttendeeForHost) {
                tagsMap.put("MEET_HOST_ENABLE_UNMUTE_ALL", "1");
            }
            if (meetTagFlags.unMuteAttendeeForPresenter) {
                tagsMap.put("MEET_PRESENTER_ENABLE_UNMUTE_ALL", "1");
            }
            if (tagsMap.size() > 0) {
                binderInteractor.createTags(tagsMap, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {

                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {

                    }
                });
            }
        }
    }

    /**
     * Pauses only while the session reports screen sharing and this device holds the provider.
     * startScreenShare calls it with false, so a new share begins paused without notifying others.
     */
    public void pauseScreenShare(boolean sendNotify) {
        if (getSessionProvider() != null) {
            if (isScreenSharingStarted() && getScreenShareProvider() != null) {
                getScreenShareProvider().pauseShare(sendNotify, null);
            }
        }
    }

    /**
     * Read by the UI to show the unread chat badge. The UI clears it through
     * resetUnreadMessageCount.
     */
    public int getUnreadMessageCount() {
        return unreadMessageCount.get();
    }

    public void resetUnreadMessageCount() {
        unreadMessageCount.set(0);
    }

    /**
     * MeetShareEvent 517 is posted after each successful file-share start, once the caller's
     * callback has run, and also from checkToJoinFileShare.
     */
    private void postShareStartedEvent() {
        MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(517);
        MxMeetBusProvider.post(event);
    }

    /**
     * Same shape as the other startShare methods: fail with 274 without a session, join file
     * presenting on demand, then run the share. A join failure goes to the callback and skips the
     * share.
     */
    public void startShareExistedFiles(final ApiCallback<Void> callback) {
        Log.d(logTag, "startShareExistedFiles");
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
        } else if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    MxLogger.d(logTag, "Start share existed files, join file share successfully!");
                    shareExistingFile(callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    MxLogger.e(logTag, "start share existed files failed, join file share failed and error code is " + error.getErrorCode()
                            + ", error message is " + error.getErrorMessage());
                }
            });
        } else {
            shareExistingFile(callback);
        }
    }

    private void shareExistingFile(final ApiCallback<Void> callback) {
        // Relies on the caller having ensured a file presenting provider exists, as
        // startShareExistedFiles does.
        getFilePresentingProvider().shareExistedFile(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postShareStartedEvent();
            }

            @Override
            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    public void startShareWhiteBoard(final String title, final ApiCallback<Void> callback) {
        Log.d(logTag, "startShareWhiteBoard");
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
        } else if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    MxLogger.d(logTag, "Start share WhiteBoard, join file share successfully!");
                    // The whiteboard takes the current screen width and height, for example 1080
                    // by 1920, measured when the share starts.
                    int[] screenSize = AndroidUtils.getWidthAndHeight(application);
                    shareWhiteBoardWithSize(screenSize[0], screenSize[1], title, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    MxLogger.e(logTag, "start share WhiteBoard failded, join file share failed and error code is " + error.getErrorCode()
                            + ", error message is " + error.getErrorMessage());
                }
            });
        } else {
            int[] screenSize = AndroidUtils.getWidthAndHeight(application);
            shareWhiteBoardWithSize(screenSize[0], screenSize[1], title, callback);

        }
    }

    /**
     * Like the other share helpers, it needs a joined file presenting provider and posts 517 only
     * after the caller's success callback.
     */
    private void shareWhiteBoardWithSize(final long width, final long height, String title, final ApiCallback<Void> callback) {
        getFilePresentingProvider().shareWhiteBoard(width, height, title, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postShareStartedEvent();
            }

            @Override
            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    public void startShareWithFile(final String filePath, final ApiCallback<Void> callback) {
        Log.d(logTag, "startShareWithFile");
        // When UserCapUtil.checkFileSize returns true for the path, the share is refused with
        // error 772 before the session is even checked.
        if (UserCapUtil.checkFileSize(filePath)) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(772));
            }
        } else if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
        } else if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    MxLogger.d(logTag, "Start share files, join file share successfully!");
                    addFileToPresenting(filePath, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    MxLogger.e(logTag, "start share files failded, join file share failed and error code is " + error.getErrorCode()
                            + ", error message is " + error.getErrorMessage());
                }
            });
        } else {
            addFileToPresenting(filePath, callback);
        }
    }

    private void addFileToPresenting(String filePath, final ApiCallback<Void> callback) {
        getFilePresentingProvider().addFile(filePath, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postShareStartedEvent();
            }

            @Override
            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    public void startShareVideoFile(final String filePath, final String fileName,
                                    final long width, final long height,
                                    final String backgroupPath, final String thumbnailPath,
                                    final long length,
                                    final ApiCallback<Void> callback) {
        Log.d(logTag, "startShareVideoFile");
        // The same file size check runs here before anything else, failing with 772.
        if (UserCapUtil.checkFileSize(filePath)) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(772));
            }
        } else if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
        } else if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    MxLogger.d(logTag, "Start share video file, join file share successfully!");
                    shareVideoFileInternal(filePath, fileName, width, height,
                            backgroupPath, thumbnailPath, length, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    MxLogger.e(LiveMeetManager.logTag, "start share video file failded, join file share failed and error code is "
                            + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                }
            });
        } else {
            shareVideoFileInternal(filePath, fileName, width, height,
                    backgroupPath, thumbnailPath, length, callback);
        }
    }

    private void shareVideoFileInternal(final String filePath, final String fileName,
                                        final long width, final long height,
                                        final String backgroupPath, final String thumbnailPath,
                                        final long length,
                                        final ApiCallback<Void> callback) {
        // Passes every video argument through unchanged and posts 517 after success.
        getFilePresentingProvider().shareVideoFile(filePath, fileName,
                width, height, backgroupPath, thumbnailPath, length, new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                        postShareStartedEvent();
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        if (callback != null) {
                            callback.onFailed(error);
                        }
                    }
                });
    }

    /**
     * Unlike the file and web-note variants, there is no file size check here. The binder id and
     * file list go straight to the provider once file presenting is joined.
     */
    public void startShareBinderFiles(String binderId, List<BinderFile> files,
                                      final ApiCallback<Void> callback) {
        Log.d(logTag, "startShareBinderFiles");
        if (getSessionProvider() == null) {
            Log.e(logTag, "startShareBinderFiles sessionProvider is invalid");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
        } else if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    MxLogger.d(logTag, "Start share binder files, join file share successfully!");
                    shareBinderFilesInternal(binderId, files, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    MxLogger.e(LiveMeetManager.logTag, "start share binder files failded, join file share failed and error code is "
                            + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                }
            });
        } else {
            shareBinderFilesInternal(binderId, files, callback);
        }
    }

    private void shareBinderFilesInternal(String binderId, List<BinderFile> files,
                                          final ApiCallback<Void> callback) {
        // On success the caller is told first and then MeetShareEvent 517 is posted. A failure is
        // only forwarded.
        getFilePresentingProvider().shareBinderFiles(binderId, files, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postShareStartedEvent();
            }

            @Override
            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    public void startShareWebNote(final String path, final String pageTitle,
                                  final ApiCallback<Void> callback) {
        Log.d(logTag, "startShareWebNote");
        // Applies the same file size limit to the web note path, failing with 772.
        if (UserCapUtil.checkFileSize(path)) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(772));
            }
        } else if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
        } else if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    MxLogger.d(logTag, "Start share web note, join file share successfully!");
                    shareWebNoteFile(path, pageTitle, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    MxLogger.e(LiveMeetManager.logTag, "start share web note failded, join file share failed and error code is " + error.getErrorCode()
                            + ", error message is " + error.getErrorMessage());
                }
            });
        } else {
            shareWebNoteFile(path, pageTitle, callback);
        }
    }

    private void shareWebNoteFile(String path, String pageTitle, final ApiCallback<Void> callback) {
        // The page title is passed through with the path. Success posts 517.
        getFilePresentingProvider().shareWebNote(path, pageTitle, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postShareStartedEvent();
            }

            @Override
            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * No size check is made for URL shares, since there is no local file.
     */
    public void startShareUrlFile(final String url, final String title, final ApiCallback<Void> callback) {
        Log.d(logTag, "startShareUrlFile");
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
        } else if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    MxLogger.d(logTag, "Start share url files, join file share successfully!");
                    shareUrlFileInternal(url, title, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    MxLogger.e(LiveMeetManager.logTag, "start share url files failded, join file share failed and error code is " + error.getErrorCode()
                            + ", error message is " + error.getErrorMessage());
                }
            });
        } else {
            shareUrlFileInternal(url, title, callback);
        }
    }

    private void shareUrlFileInternal(String url, String title, final ApiCallback<Void> callback) {
        // Success is forwarded and followed by 517. A failure is forwarded unchanged.
        getFilePresentingProvider().shareUrlFile(url, title, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postShareStartedEvent();
            }

            @Override
            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * The geo location share needs a session and joined file presenting. The tags map is passed
     * through unchanged.
     */
    public void startShareGeoLocation(final String path, final String fileName,
                                      final long width, final long height, final String thumbnailPath, final Map<String, String> tags,
                                      final ApiCallback<Void> callback) {
        Log.d(logTag, "startShareGeoLocation");
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
        } else if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    MxLogger.d(logTag, "Start share geo location, join file share successfully!");
                    shareGeoLocationInternal(path, fileName, width, height, thumbnailPath, tags, callback);
                }

                @Override
                public void onFailed(SessionError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    MxLogger.e(LiveMeetManager.logTag, "start share geo location failded, join file share failed and error code is " + error.getErrorCode()
                            + ", error message is " + error.getErrorMessage());
                }
            });
        } else {
            shareGeoLocationInternal(path, fileName, width, height, thumbnailPath, tags, callback);
        }
    }

    private void shareGeoLocationInternal(String path, String fileName,
                                          long width, long height,
                                          String thumbnailPath, Map<String, String> tags, final ApiCallback<Void> callback) {
        // After success the caller is notified and 517 is posted.
        getFilePresentingProvider().shareGeoLocation(path, fileName, width, height, thumbnailPath, tags, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
                postShareStartedEvent();
            }

            @Override
            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /**
     * shareDesktopFiles takes no callback, so success is reported and 517 is posted right after
     * the call, without confirmation from the provider.
     */
    public void startShareDesktopFiles(final ApiCallback<Void> callback) {
        Log.d(logTag, "startShareDesktopFiles");
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
        } else if (getFilePresentingProvider() == null) {
            joinFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    MxLogger.d(logTag, "Start share desktop files, join file share successfully!");
                    getFilePresentingProvider().shareDesktopFiles();
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                    postShareStartedEvent();
                }

                @Override
                public void onFailed(SessionError error) {
                    if (callback != null) {
                        callback.onFailed(error);
                    }
                    MxLogger.e(LiveMeetManager.logTag, "start share desktop files failded, join file share failed and error code is " + error.getErrorCode()
                            + ", error message is " + error.getErrorMessage());
                }
            });
        } else {
            getFilePresentingProvider().shareDesktopFiles();
            if (callback != null) {
                callback.onCompleted(null);
            }
            postShareStartedEvent();
        }
    }

    /**
     * Without a provider it reports success. The local provider is cleared right after the quit
     * request without waiting, so a following join is not refused as a duplicate. Error 260 counts
     * as success.
     */
    public void quitFileShare(final ApiCallback<Void> callback) {
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
        } else if (getFilePresentingProvider() == null) {
            if (callback != null) {
                callback.onCompleted(null);
            }
        } else {
            getFilePresentingProvider().quitShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    if (error.getErrorCode() == 260) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(error);
                        }
                    }
                }
            });
            filePresentingProvider = null;
        }
    }

    /**
     * Unlike quitFileShare, the provider is cleared only on success or error 260. Other failures
     * keep it.
     */
    public void endFilePresenting(final ApiCallback<Void> callback) {
        if (getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
        } else if (getFilePresentingProvider() == null) {
            if (callback != null) {
                callback.onCompleted(null);
            }
        } else {
            getFilePresentingProvider().endShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    filePresentingProvider = null;
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    if (error.getErrorCode() == 260) {
                        filePresentingProvider = null;
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(error);
                        }
                    }
                }
            });
        }
    }

    /**
     * Fails with 274 without a session. When already joined it reports success at once and sends a
     * server log line.
     */
    public void joinFileShare(final ApiCallback<Void> callback) {
        Log.d(logTag, "joinFileShare start");
        if (getSessionProvider() == null) {
            MxLogger.e(logTag, "Join file presenting failed for has not joined session yet!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
        } else {
            if (getFilePresentingProvider() != null) {
                MxLogger.w(logTag, "Join file presenting failed for has joined file presenting already!");
                getSessionProvider().postServerLog(LiveMeetManager.logTag, "joinFileShare start, filePresentingProvider isn't null");
                if (callback != null) {
                    callback.onCompleted(null);
                }
            } else {
                try {
                    getSessionProvider().joinFilePresenting(new FilePresentingProvider.OnFilePresentingEventListener() {

                                @Override
                                public void onFilePresentingStopped(FilePresentingProvider provider) {
                                    // When presenting stops, the provider is cleared and
                                    // MeetShareEvent 518 is posted.
                                    filePresentingProvider = null;
                                    MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(518);
                                    MxMeetBusProvider.post(event);
                                }
                            }, new ApiCallback<FilePresentingProvider>() {

                                @Override
                                public void onCompleted(FilePresentingProvider filePresentingProvider) {
                                    MxLogger.d(logTag, "Join file presenting successfully!");
                                    // The annotation listener and the tool listener are attached
                                    // before the caller is told, so no annotation event is missed
                                    // after the caller proceeds.
                                    LiveMeetManager.this.filePresentingProvider = (MxFilePresentingProvider) filePresentingProvider;
                                    ((MxFilePresentingProvider) filePresentingProvider).setOnIFilePresentingEventListener(filePresentingEventListener);
                                    filePresentingProvider.getToolProvider().setOnToolsEventListener(toolsEventListener);
                                    if (callback != null) {
                                        callback.onCompleted(null);
                                    }
                                }

                                @Override
                                public void onFailed(SessionError error) {
                                    MxLogger.e(logTag, "Join file presenting failed and error code is " + error.getErrorCode()
                                            + ", error message is " + error.getErrorMessage());
                                    if (callback != null) {
                                        callback.onFailed(error);
                                    }
                                }
                            }

                    );
                } catch (Exception e) {
                    // An exception thrown by the join call is printed and no callback fires.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends a line to the server log under the manager's tag. It is dropped when no instance or no
     * session exists.
     */
    public static void postMeetLog(String outLog) {
        if (LiveMeetManager.getInst() != null) {
            MxSessionCoreImpl mcs = LiveMeetManager.getInst().getSessionProvider();
            if (mcs != null) {
                mcs.postServerLog(LiveMeetManager.logTag, outLog);
            }
        }
    }

    public MxFilePresentingProvider getFilePresentingProvider() {
        return filePresentingProvider;
    }

    public boolean isMeetUIActive() {
        return meetUIActive;
    }

    public void setMeetUIActive(boolean meetUIActive) {
        this.meetUIActive = meetUIActive;
    }

    /**
     * Names at most two other speakers by first name, skipping null entries and the user. If a
     * third eligible speaker exists, "..." is added. The singular or plural suffix follows the
     * number of names. For speakers [me, Ann, Bob, Cy] the toast reads "Ann, Bob..." followed by
     * the plural suffix.
     */
    private void showActiveSpeakersToast(List<Participant> speakers) {
        if (speakers != null && speakers.size() != 0) {
            StringBuffer active_speakers = new StringBuffer();
            List<String> active = new ArrayList<String>(2);
            boolean tooMany = false;
            for (Participant participant : speakers) {
                if (participant == null || participant.isMyself()) continue;
                if (active.size() == 2) {
                    tooMany = true;
                    break;
                } else {
                    active.add(UserNameUtil.getFirstName((SessionRoster) participant));
                }
            }
            if (active.size() == 0) return;
            active_speakers.append(StringUtils.join(active, ", "));
            if (tooMany) {
                active_speakers.append("...");
            }

            if (active.size() == 1) {
                active_speakers.append(ApplicationDelegate.getString(R.string._is_speaking));
            } else {
                active_speakers.append(ApplicationDelegate.getString(R.string._are_speaking));
            }

            if (!StringUtils.isEmpty(active_speakers)) {
                UIDevice.showShortToast(ApplicationDelegate.getContext(), active_speakers.toString(), false);
            }
        }
    }

    private void showAudioStateToast(SessionRoster roster) {
        // Only other participants whose audio state changed produce a toast.
        if (roster == null || roster.isMyself() || !roster.isAudioStateChanged()) return;

        // In a VoIP or phone channel the toast says muted if either channel is muted, otherwise
        // unmuted. Being in neither channel means the person left audio.
        if (roster.isInVoipChannel() || roster.isInTelephonyChannel()) {
            if (roster.isVoipMuted() || roster.isTelephonyMuted()) {
                UIDevice.showShortToast(ApplicationDelegate.getContext(),
                        ApplicationDelegate.getString(R.string._is_muted, UserNameUtil.getFirstName(roster)), false);
            } else {
                UIDevice.showShortToast(ApplicationDelegate.getContext(),
                        ApplicationDelegate.getString(R.string._is_unmuted, UserNameUtil.getFirstName(roster)), false);
            }
        } else {
            UIDevice.showShortToast(ApplicationDelegate.getContext(),
                    ApplicationDelegate.getString(R.string._left_audio_session, UserNameUtil.getFirstName(roster)), false);
        }
    }

    // Roster enter meet.
    private void showJoinedToast(SessionRoster roster) {
        // Only invitees in the JOINED state who are online, not the user and not team rosters get
        // a toast. The name is read before those checks.
        if (roster == null ||
                roster.getInvitedState() != SessionRoster.InviteState.JOINED) return;

        String name = UserNameUtil.getFirstName(roster);

        // don't show myself
        if (roster.isMyself()) return;

        // skip offline rosters
        if (!roster.isRosterOnline()) return;

        if (roster.isTeamRoster())
            return;  // skip team rosters

        UIDevice.showShortToast(ApplicationDelegate.getContext(),
                ApplicationDelegate.getString(R.string._joined_Meet, name), false);
    }


    // Roster exit meet.
    private void showLeftToast(SessionRoster roster) {
        // Same filters as the joined toast except the online check, since a departing roster may
        // already be offline.
        if (roster == null ||
                roster.getInvitedState() != SessionRoster.InviteState.JOINED) return;

        String name = UserNameUtil.getFirstName(roster);

        if (roster.isMyself())
            return; // don't show myself

        if (roster.isTeamRoster())
            return;  // leave team roster, show nothing.

        UIDevice.showShortToast(ApplicationDelegate.getContext(),
                ApplicationDelegate.getString(R.string._left_Meet, name), false);
    }

    /**
     * Takes or releases the editor lock on a page through a profile interactor created for that
     * call. Results are only logged, and a null page is rejected with a warning.
     */
    public void lockWebEditor(BinderPage page, boolean lock) {
        if (page == null) {
            LOG.warn("lockWebEditor(), <page> cannot be null!");
            return;
        }

        PageProfileInteractor profileInteractor = new PageProfileInteractorImpl();
        profileInteractor.init(page, null);
        if (lock) {
            profileInteractor.requestPageEditor(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    LOG.info("requestPageEditor(), completed!");
                }

                @Override
                public void onError(int errorCode, String message) {
                    LOG.error("requestPageEditor(), errorCode={}, message={}", errorCode, message);
                }
            });
        } else {
            profileInteractor.removePageEditor(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    LOG.info("removePageEditor(), completed!");
                }

                @Override
                public void onError(int errorCode, String message) {
                    LOG.error("removePageEditor(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    public void updateWebNote(BinderPage page, String path) {
        // Both the page and a non-empty path are required. The vector update sends the path with a
        // true flag, and its result is only logged.
        if (page == null || StringUtils.isEmpty(path)) {
            LOG.warn("updateWebNote(), <page> or <path> cannot be null!");
            return;
        }

        PageProfileInteractor profileInteractor = new PageProfileInteractorImpl();
        profileInteractor.init(page, null);
        profileInteractor.updateVector(path, true, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                LOG.info("updateVector(), completed!");
            }

            @Override
            public void onError(int errorCode, String message) {
                LOG.error("updateVector(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * Asks MeetService to end the meet by delivering an action intent through startService instead
     * of calling stopService.
     */
    private void stopMeetService() {
        LOG.info("stopMeetService()");
        Intent intent = new Intent(ApplicationDelegate.getContext(), MeetService.class);
        intent.setAction("belrazo.intent.action.END_MEET");
        ApplicationDelegate.getContext().startService(intent);
    }

    public static boolean isMeetRunning(String session_key) {
        // An empty key returns false. Otherwise the key is compared with the current meet id,
        // which is an empty string without a session, so no non-empty key matches then.
        if(TextUtils.isEmpty(session_key))
            return false;
        if(instance != null && instance.getMeetId() != null)
            return TextUtils.equals(instance.getMeetId(), session_key);
        else
            return false;
    }

    /**
     * Tells the global VoIP listener joined or left first, whatever happens next. Enabling
     * acquires a proximity screen-off wake lock, which turns the screen off when the phone is near
     * the face. Disabling releases it and drops the references.
     */
    public void toggleAutoScreenOff(boolean enable){

        if(MXUICustomizer.getOnVoipStatusChangeListener() != null)
        {
            if(enable) {
                MXUICustomizer.getOnVoipStatusChangeListener().onVoipJoined();
            }
            else
            {
                MXUICustomizer.getOnVoipStatusChangeListener().onVoipLeft();
            }
        }

        // The proximity lock is used only when audio goes to the earpiece. With speaker or headset
        // routing, enabling returns after notifying the listener.
        if(enable && !AndroidUtils.isAudioRouteToEarpiece(ApplicationDelegate.getContext())){
            return;
        }

        if(!enable && wakeLock != null)
        {
            // If releasing throws, the method returns, but the finally block still clears the wake
            // lock and power manager.
            try {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            } catch (Throwable t) {
                return;
            } finally {
                wakeLock = null;
                powerManager = null;
            }
        }
        else{
            if(powerManager == null)
                powerManager = (PowerManager)ApplicationDelegate.getContext().getSystemService(Context.POWER_SERVICE);
            if(wakeLock == null)
                wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                    "MXMeet");
            if(enable)
                wakeLock.acquire();
        }
    }

    /**
     * Save user's voip mute status and session id, then leave voip.
     */
    public void saveAndLeaveVoip() {
        // Acts only while VoIP is connected. It stores the mute state and current session id in
        // GlobalSettings, then leaves VoIP, so restoreVoip can rejoin the same meet in the same
        // mute state.
        if (getSessionProvider() != null && getSessionProvider().getSessionId() != null) {
            Participant roster = getSessionProvider().getMyself();
            if (roster.getVoipStatus() != Participant.VoipStatus.None) {
                //voip is connected, leave voip
                GlobalSettings.write("KEY_MEET_SAVED_MUTE_STATUS",
                        roster.getVoipStatus() == Participant.VoipStatus.Mute);
                GlobalSettings.write("KEY_MEET_SAVED_SESSION_ID",
                        getSessionProvider().getSessionId());
                leaveAudio();
            }
        }
    }

    /**
     * Rejoin voip with the saved mute status if the saved session is still the current one.
     */
    public void restoreVoip() {
        // Reads the saved state and deletes it, so it is used at most once. It rejoins only when
        // the saved session is the current one and VoIP is disconnected. For example, a state
        // saved as muted in meet 123 rejoins muted only while meet 123 is still joined.
        boolean isMuted = GlobalSettings.read("KEY_MEET_SAVED_MUTE_STATUS", false);
        String mSessionId = GlobalSettings.read("KEY_MEET_SAVED_SESSION_ID", "");
        GlobalSettings.delete("KEY_MEET_SAVED_MUTE_STATUS");
        GlobalSettings.delete("KEY_MEET_SAVED_SESSION_ID");
        if (getSessionProvider() == null || mSessionId == null ||
                !mSessionId.equals(getSessionProvider().getSessionId())) {
            return;
        }
        Participant roster = getSessionProvider().getMyself();
        if (roster.getVoipStatus() == Participant.VoipStatus.None) {
            //voip is disconnected
            joinAudio(isMuted);
        }
    }

    /**
     * Enable voice in meeting
     */
    public void enableVoiceInMeeting() {
        // After disableVoiceInMeeting, the saved VoIP and telephony values are restored. Otherwise
        // both are forced on. AudioEvent 1798 tells the UI to refresh its audio controls.
        if (voiceInMeetingDisabled) {
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().voiceIPEnabled = savedVoiceIPEnabled;
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().telephonyEnabled = savedTelephonyEnabled;
        } else {
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().voiceIPEnabled = true;
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().telephonyEnabled = true;
        }
        voiceInMeetingDisabled = false;
        MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(1798));
    }

    /**
     * Disable voice in meeting
     */
    public void disableVoiceInMeeting() {
        // Saves the current VoIP and telephony flags of the global meet flags, turns both off and
        // posts AudioEvent 1799.
        voiceInMeetingDisabled = true;
        savedVoiceIPEnabled = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().voiceIPEnabled;
        savedTelephonyEnabled = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().telephonyEnabled;
        MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().voiceIPEnabled = false;
        MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().telephonyEnabled = false;
        MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(1799));
    }


}
