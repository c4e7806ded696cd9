/*
 * Runs a video conference tied to a live session. joinVideo creates the AV provider singleton,
 * fills the join configuration from binder properties and joins; the provider then reports back
 * through the sink callbacks implemented here. The Joined status turns componentValid on,
 * completes the join callback and sends a JOIN_VIDEO request. Broadcast, self-enable, blocked,
 * size, speaker and spotlight events keep the videoTracks map, the spotlight track and the
 * CameraCaptureImp in step and relay changes to the event listener. initWith must run before
 * joinVideo, and quitVideo or cleanup tear everything down through resetVideoState.
 */
package com.belrazo.meetsdk.video;

import android.content.Context;

import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.VideoTrack;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.internal.MxComponent;
import com.belrazo.meetsdk.internal.MxLogger;
import com.belrazo.mxvideo.IAVProvider;
import com.belrazo.mxvideo.IAVProviderSink;
import com.belrazo.mxvideo.IMXAVConfig;
import com.belrazo.mxvideo.MXAVProvider;
import com.belrazo.util.OnServerLogListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MxVideoProviderImp implements MxComponent, MxVideoProvider, IAVProviderSink {
    private final static String logTag = MxVideoProviderImp.class.getSimpleName();
    private Context context;
    private IMXAVConfig.MXAVVideoConfConfig videoConfConfig = new IMXAVConfig.MXAVVideoConfConfig();
    private IMXAVConfig.MXNetworkProxy networkProxy = new IMXAVConfig.MXNetworkProxy();
    private IAVProvider avProvider;
    /**
     * Set true only by the Joined status notification and false in resetVideoState; while false,
     * public getters return null or an empty list and operations fail with error 260.
     */
    private boolean componentValid = false;
    private MxBinderSdk binderSdk;
    private LiveSessionInteractor liveSession;
    private VideoProvider.OnVideoEventListener videoEventListener;
    private MxVideoProvider.OnVideoLeftListener videoLeftListener;
    /**
     * Held from joinVideo until the Joined status completes it or provider creation fails it.
     */
    private ApiCallback<Void> joinCallback;
    private CameraCaptureImp cameraCapture;
    /**
     * Keyed by roster ID, which the code also uses as the participant ID; holds the local track
     * and remote tracks alike.
     */
    private ConcurrentHashMap<String, VideoTrack> videoTracks;
    /**
     * Updated by setSpotlightVideoTrack, by onAVVideoSpotlightChanged and cleared in
     * resetVideoState.
     */
    private VideoTrackImp spotlightVideoTrack;

    public MxVideoProviderImp(Context context) {
        this.context = context;
    }

    /**
     * Creates the camera capture and track map, so it must precede joinVideo; after
     * resetVideoState the session and SDK references are gone and it has to be called again.
     */
    public void initWith(MxBinderSdk binderSdk, LiveSessionInteractor liveModel) {
        this.binderSdk = binderSdk;
        this.liveSession = liveModel;
        cameraCapture = new CameraCaptureImp(this);
        videoTracks = new ConcurrentHashMap<>();
    }

    @Override
    public CameraCapture getCameraCapture() {
        if (!componentValid) {
            MxLogger.e(logTag, "Component invalid return null cameracapture!");
            return null;
        }
        return cameraCapture;
    }

    @Override
    public VideoTrack getSpotlightVideoTrack() {
        if (!componentValid) {
            MxLogger.e(logTag, "Component invalid return null spotlight video track!");
            return null;
        }
        return spotlightVideoTrack;
    }

    /**
     * Returns a new list copied from the map, so callers can change it without touching the stored
     * tracks.
     */
    @Override
    public List<VideoTrack> getVideoTracks() {
        List<VideoTrack> videoTrackList;
        if (!componentValid) {
            MxLogger.e(logTag, "Component invalid return empty track list!");
            videoTrackList = new ArrayList<>();
        } else {
            videoTrackList = new ArrayList<>(videoTracks.values());
        }
        return videoTrackList;
    }

    /**
     * A non-null avProvider marks a join already done or under way; a second call fails with error
     * 1282 before it can overwrite the stored callback and listener.
     */
    public void joinVideo(VideoProvider.OnVideoEventListener listener, ApiCallback<Void> callback) {
        MxLogger.w(logTag, "joinVdieo");
        if (avProvider != null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(1282));
            }
            MxLogger.e(logTag, "Already joined video");
            return;
        }
        joinCallback = callback;
        videoEventListener = listener;
        initAndJoinVideo();
    }

    /**
     * Fails with error 260 unless joined; otherwise tears down state, notifies the left listener
     * once and clears it, then completes the callback.
     */
    @Override
    public void quitVideo(ApiCallback<Void> callback) {
        MxLogger.w(logTag, "leaveVideo");
        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            return;
        }
        resetVideoState();
        if (videoLeftListener != null) {
            videoLeftListener.onVideoLeft(this);
            videoLeftListener = null;
        }
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void setSpotlightVideoTrack(VideoTrack videoTrack, ApiCallback<Void> callback) {
        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            MxLogger.e(logTag, "Set spotlight track failed because of invalid component");
            return;
        }
        // The cast assumes a VideoTrackImp; a track whose participant ID is not in the map leaves
        // the spotlight as it was yet still reports completion.
        if (videoTrack != null) {
            VideoTrackImp videoTrackImp = (VideoTrackImp) videoTrack;
            if (!videoTracks.containsKey(videoTrackImp.getSender().getParticipantId())) {//not exists
                MxLogger.e(logTag, "setSpotlight, Can not find such track");
                if (callback != null) {
                    callback.onCompleted(null);
                }
                return;
            }
            avProvider.setSpotlight(videoTrackImp.getSender().getParticipantId());
            MxLogger.d(logTag, "setSpotlight, Set spotlight to rosterID " + videoTrackImp.getSender().getParticipantId());
            spotlightVideoTrack = videoTrackImp;
        } else {
            // A null track clears the spotlight both in the AV layer and locally.
            avProvider.setSpotlight(null);
            MxLogger.d(logTag, "setSpotlight, Cancle the spotlight");
            spotlightVideoTrack = null;
        }

        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void onSessionReconnecting() {
    }

    @Override
    public void onSessionReconnected() {
    }

    @Override
    public void onSessionReconnectingTimeout() {
    }

    @Override
    public void onAVStatusNotification(IMXAVConfig.MXAVVideoStatus videoStatus, boolean selfVideoEnable) {
        MxLogger.d(logTag, "onAVStatusNotification, status=" + videoStatus);
        // Statuses other than Joined are only logged.
        if (IMXAVConfig.MXAVVideoStatus.kAVVideoStatusJoined == videoStatus) {
            componentValid = true;
            if (joinCallback != null) {
                joinCallback.onCompleted(null);
                joinCallback = null;
            }
            // Tells the server the video was joined, with whether self video is on as the
            // broadcast flag.
            notifyVideoJoinedStatus(selfVideoEnable);
        }
    }

    @Override
    public void onAVStatusErrorNotification(int code, int codeType) {
        MxLogger.d(logTag, "onAVStatusErrorNotification, code=" + code + " codeType=" + codeType);
        // Only this one code and codeType pair is passed to the camera capture, where it fails a
        // pending switch-on; any other error is only logged.
        if (codeType == 10 && code == 31) {
            if (cameraCapture != null) {
                cameraCapture.onCameraError(code, codeType);
            }
        }
    }

    @Override
    public void onAVVideoBroadcasted(boolean broadcasted, String rosterID) {
        MxLogger.d(logTag, "onAVVideoBroadcasted, rosterID=" + rosterID + " broadcasted=" + broadcasted);
        // An unknown participant with no existing track is ignored; an unknown participant with a
        // track goes to the peer handler, which can remove the track when broadcasted is false.
        Participant participant = liveSession.getParticipantByRosterId(rosterID);
        if (participant == null) {
            MxLogger.w(logTag, "onAVVideoBroadcasted and participant = null");
            if (!videoTracks.containsKey(rosterID)) {
                return;
            }
        }
        if (participant != null && participant.isMyself()) {
            handleSelfVideoBroadcast(broadcasted, rosterID);
        } else {
            handlePeerVideoBroadcast(broadcasted, rosterID);
        }
    }

    @Override
    public void onAVVideoBlockedStatus(boolean isBlocked, String rosterID) {
        MxLogger.d(logTag, "onAVVideoBlockedStatus, rosterID=" + rosterID + " isBlocked=" + isBlocked);
        // Stores the blocked flag on the track and reports it as a stuck-status change; unknown
        // roster IDs are ignored.
        if (!videoTracks.containsKey(rosterID)) {
            MxLogger.w(logTag, "onAVVideoBlockedStatus, Can not find the track");
        } else {
            VideoTrackImp videoTrackImp = (VideoTrackImp) videoTracks.get(rosterID);
            videoTrackImp.setVideoBlocked(isBlocked);
            if (videoEventListener != null) {
                videoEventListener.onVideoTrackStuckStatusChanged(MxVideoProviderImp.this, videoTrackImp, isBlocked);
            }
        }
    }

    @Override
    public void onAVVideoSizeChanged(int width, int height, String rosterID) {
        MxLogger.d(logTag, "onAVVideoSizeChanged, rosterID=" + rosterID + " width=" + width + " height=" + height);
        if (!videoTracks.containsKey(rosterID)) {
            MxLogger.w(logTag, "onAVVideoSizeChanged, Can not find the track");
        } else {
            VideoTrackImp videoTrackImp = (VideoTrackImp) videoTracks.get(rosterID);
            // A new dimension object is stored on the track and the same object is passed to the
            // listener.
            VideoTrack.VideoDimension dimension = new VideoTrack.VideoDimension();
            dimension.width = width;
            dimension.height = height;
            videoTrackImp.setVideoDimension(dimension);
            if (videoEventListener != null) {
                videoEventListener.onVideoTrackDimensionChanged(MxVideoProviderImp.this, videoTrackImp, dimension);
            }
        }
    }

    @Override
    public void onAVVideoActiveSpeakerChanged(String rosterID) {
        MxLogger.d(logTag, "onAVVideoActiveSpeakerChanged, rosterID=" + rosterID);
        if (!videoTracks.containsKey(rosterID)) {
            MxLogger.w(logTag, "onAVVideoActiveSpeakerChanged, Can not find the track");
        } else {
            VideoTrackImp videoTrackImp = (VideoTrackImp) videoTracks.get(rosterID);
            if (videoEventListener != null) {
                videoEventListener.onActiveSpeakerVideoTrackChanged(MxVideoProviderImp.this, videoTrackImp);
            }
        }
    }

    @Override
    public void onAVVideoSpotlightChanged(String rosterID) {
        MxLogger.d(logTag, "onAVVideoSpotlightChanged, rosterID=" + rosterID);
        VideoTrackImp videoTrackImp = null;
        // A null rosterID clears the spotlight; an unknown non-null ID returns early and leaves
        // the previous spotlight in place.
        if (rosterID != null) {
            if (!videoTracks.containsKey(rosterID)) {
                MxLogger.w(logTag, "onAVVideoSpotlightChanged, Can not find the track");
                return;
            }
            videoTrackImp = (VideoTrackImp) videoTracks.get(rosterID);
        }
        spotlightVideoTrack = videoTrackImp;
        if (videoEventListener != null) {
            videoEventListener.onSpotlightVideoTrackChanged(MxVideoProviderImp.this, videoTrackImp);
        }
    }

    @Override
    public void onAVVideoSelfVideoEnabled(boolean videoEnabled) {
        MxLogger.d(logTag, "onAVVideoSelfVideoEnabled, isEnabled=" + videoEnabled);
        Participant participant = liveSession.getMyRoster();

        // Enabling reuses the existing local track or creates a Local one for this participant,
        // replacing any map entry under the same ID; setLocalVideoTrack then completes a pending
        // switch-on.
        if (videoEnabled) {
            VideoTrackImp videoTrackImp = (VideoTrackImp) cameraCapture.getLocalVideoTrack();
            if (videoTrackImp == null) {
                videoTrackImp = new VideoTrackImp(this);
                videoTrackImp.setVideoTrackType(VideoTrack.VideoTrackType.Local);
                videoTrackImp.setParticipant(participant);
                if (videoTracks.containsKey(participant.getParticipantId())) {
                    videoTracks.remove(participant.getParticipantId());
                }
                videoTracks.put(participant.getParticipantId(), videoTrackImp);
            }
            cameraCapture.setLocalVideoTrack(videoTrackImp);

            if (videoEventListener != null) {
                MxLogger.d(logTag, "onAVVideoSelfVideoEnabled, onVideoTrackAdded rosterID=" + participant.getParticipantId());
                videoEventListener.onVideoTrackAdded(MxVideoProviderImp.this, videoTrackImp);
            }
            // The local track starts blocked and is unblocked in handleSelfVideoBroadcast once the
            // self broadcast is reported as true; onVideoTrackAdded fires here even when an
            // existing track was reused.
            videoTrackImp.setVideoBlocked(true);
            if (videoEventListener != null) {
                MxLogger.d(logTag, "onAVVideoSelfVideoEnabled, onVideoBlockStatusChanged - isBlocked=true rosterID=" + participant.getParticipantId());
                videoEventListener.onVideoTrackStuckStatusChanged(MxVideoProviderImp.this, videoTrackImp, true);
            }
        } else {
            // Disabling with no local track only logs; otherwise clearing the local track
            // completes a pending switch-off.
            VideoTrack localTrack = cameraCapture.getLocalVideoTrack();
            if (localTrack == null) {
                MxLogger.e(logTag, "onAVVideoSelfVideoEnabled, local track is null");
                return;
            }
            VideoTrackImp videoTrackImp = (VideoTrackImp) localTrack;
            cameraCapture.setLocalVideoTrack(null);
            // Removal is reported and the track cleaned up only if the map still holds an entry
            // for this participant.
            if (videoTracks.containsKey(participant.getParticipantId())) {
                videoTracks.remove(participant.getParticipantId());
                if (videoEventListener != null) {
                    MxLogger.d(logTag, "onAVVideoSelfVideoEnabled, onVideoTrackRemoved rosterID=" + participant.getParticipantId());
                    videoEventListener.onVideoTrackRemoved(MxVideoProviderImp.this, videoTrackImp);
                }
                videoTrackImp.cleanup();
            }

        }
    }

    @Override
    public IAVProvider getAvProvider() {
        return avProvider;
    }

    @Override
    public boolean isComponentValid() {
        return componentValid;
    }

    @Override
    public void setOnLeftListener(MxVideoProvider.OnVideoLeftListener listener) {
        videoLeftListener = listener;
    }

    @Override
    public void cleanup() {
        MxLogger.d(logTag, "cleanup");
        resetVideoState();
    }


    /**
     * Falls back to a local warning log when liveSession is null, as it is after resetVideoState.
     */
    @Override
    public void postLogToServer(String log) {
        if (liveSession == null) {
            MxLogger.w("ClientToServerLog", log);
        } else {
            liveSession.postServerLog("MxVideoProviderImpl", log);
        }
    }

    /**
     * The provider instance is created only once; if createInst returns false or throws, the join
     * fails with error 261 and avProvider stays null, so joinVideo can be tried again.
     */
    private void initAndJoinVideo() {
        if (this.avProvider == null) {
            postLogToServer("joinVideoImp need initialize Video Module");
            try {
                if (!MXAVProvider.createInst(this.context, this)) {
                    if (joinCallback != null) {
                        joinCallback.onFailed(SessionErrorImp.getError(261));
                    }
                    return;
                }

                this.avProvider = MXAVProvider.getInst();
                // Server logs produced by the AV provider are forwarded through postLogToServer.
                this.avProvider.setOnServerLogListener(new OnServerLogListener() {
                    @Override
                    public void onOutputServerLog(int logLevel, String logString) {
                        postLogToServer(logString);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                if (joinCallback != null) {
                    joinCallback.onFailed(SessionErrorImp.getError(261));
                }
                return;
            }
        }
        postLogToServer("joinVideoImp get configuration");
        fillVideoConfConfig();
        postLogToServer("joinVideoImp start joinVideo");
        // Joining is asynchronous; success arrives as the Joined status in onAVStatusNotification.
        this.avProvider.joinVideo(videoConfConfig, null);
    }

    /**
     * Removing while looping over keySet does not throw because ConcurrentHashMap iterators are
     * weakly consistent. For the local participant's track, clearing the camera's local track
     * fires any pending switch-off callback. Each removed track is reported to the listener, then
     * cleaned up.
     */
    private void removeAllVideoTracks() {
        Set<String> keys = videoTracks.keySet();
        for (String key : keys) {
            VideoTrackImp videoTrack = (VideoTrackImp) videoTracks.get(key);
            videoTracks.remove(key);
            if (videoTrack != null) {
                if (videoTrack.getSender().isMyself()) {
                    if (cameraCapture.getLocalVideoTrack() != null) {
                        cameraCapture.setLocalVideoTrack(null);
                        cameraCapture.switchOffCamera(null);
                    }
                }
                if (videoEventListener != null) {
                    videoEventListener.onVideoTrackRemoved(MxVideoProviderImp.this, videoTrack);
                }
                videoTrack.cleanup();
            }
        }
        // Clears any entries added while the loop was running.
        this.videoTracks.clear();
    }

    /**
     * Order matters: componentValid goes false first so getters stop returning data, tracks are
     * removed while the listener is still set so removal events reach it, and LEAVE_VIDEO is sent
     * before liveSession is dropped because it reads the binder ID from it.
     */
    private void resetVideoState() {
        postLogToServer("leaveVideoImp");
        componentValid = false;

        removeAllVideoTracks();

        if (this.cameraCapture != null) {
            this.cameraCapture = null;
        }

        if (this.spotlightVideoTrack != null) {
            this.spotlightVideoTrack = null;
        }

        // Only a created provider is left and released; the singleton is released before the field
        // is nulled so a later join creates a fresh one.
        if (this.avProvider != null) {
            notifyVideoLeftStatus();
            this.avProvider.leaveVideo();
            MXAVProvider.releaseInst();
            this.avProvider = null;
        }

        this.videoEventListener = null;
        this.liveSession = null;
        this.binderSdk = null;
    }

    /**
     * The request is not awaited; its response is only logged, and a response that is neither
     * successful nor done is ignored.
     */
    private void notifyVideoLeftStatus() {
        JsonRequest request = new JsonRequest("LEAVE_VIDEO");
        request.setObjectId(liveSession.getBinderId());
        request.setRequestId(UUID.randomUUID().toString());
        if (binderSdk != null) {
            binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse jsonResponse, String s) {
                    if (jsonResponse.isRequestSuccess()) {
                        postLogToServer("notifyVideoLeftStatus successfully");
                        MxLogger.d(logTag, "notifyVideoLeftStatus, notifyVideoLeftStatus successfully!");
                    } else if (jsonResponse.isRequestDone()) {
                        postLogToServer("notifyVideoLeftStatus failed");
                        MxLogger.e(logTag, "notifyVideoLeftStatus, fail to notifyVideoLeftStatus...");
                    }
                }
            });
        }
    }

    private void notifyVideoJoinedStatus(final boolean selfVideoEnable) {
        postLogToServer("notifyVideoJoinedStatus broadcasted=" + selfVideoEnable);
        JsonRequest request = new JsonRequest("JOIN_VIDEO");
        request.setObjectId(liveSession.getBinderId());
        request.setRequestId(UUID.randomUUID().toString());
        // Sent on join and again on each self broadcast change, so the server sees the latest
        // broadcast state.
        request.addDataItem("broadcast", selfVideoEnable);
        if (binderSdk != null) {
            binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse jsonResponse, String s) {
                    if (jsonResponse.isRequestSuccess()) {
                        MxLogger.d(logTag, "notifyVideoJoinedStatus, notifyVideoJoinedStatus successfully!");
                    } else if (jsonResponse.isRequestDone()) {
                        MxLogger.e(logTag, "notifyVideoJoinedStatus, fail to notifyVideoJoinedStatus...");
                    }
                }
            });
        }
    }

    /**
     * Every value except rosterId comes from binder properties under the live session's binder ID;
     * ports are narrowed from long to int, isBroadcast always starts false and quality is always
     * High.
     */
    private void fillVideoConfConfig() {
        videoConfConfig.meetId = binderSdk.getPropertyStringValue(liveSession.getBinderId(), "", "video_conf_id");
        videoConfConfig.serverAddr = binderSdk.getPropertyStringValue(liveSession.getBinderId(), "", "video_conf_address");
        videoConfConfig.token = binderSdk.getPropertyStringValue(liveSession.getBinderId(), "", "video_conf_token");
        videoConfConfig.rosterId = liveSession.getMyRoster().getParticipantId();
        videoConfConfig.udpPort = (int) binderSdk.getPropertyLongValue(liveSession.getBinderId(), "", "video_udp_port");
        videoConfConfig.tcpPort = (int) binderSdk.getPropertyLongValue(liveSession.getBinderId(), "", "video_tcp_port");
        videoConfConfig.isBroadcast = false;
        videoConfConfig.isPresenter = binderSdk.getPropertyBoolValue(liveSession.getBinderId(), "", "is_presenter");
        videoConfConfig.quality = IMXAVConfig.MXAVMeetVideoQuality.High;

        postLogToServer("queryVideoConfConfig meetID=" + videoConfConfig.meetId + " serverAddr=" + videoConfConfig.serverAddr + " quality="
                + videoConfConfig.quality + " isBroadCast=" + videoConfConfig.isBroadcast + " isPresenter=" + videoConfConfig.isPresenter + " rosterId=" + videoConfConfig.rosterId);
    }

    /**
     * A true broadcast unblocks an existing local track and reports it; false leaves the block
     * status as is. JOIN_VIDEO is resent with the new flag in either case, even when there is no
     * local track.
     */
    private void handleSelfVideoBroadcast(boolean broadcasted, String rosterID) {
        postLogToServer("onAVSelfVideoBroadcasted broadcasted=" + broadcasted);
        if (cameraCapture.getLocalVideoTrack() != null) {
            if (broadcasted) {
                VideoTrackImp videotrack = (VideoTrackImp) cameraCapture.getLocalVideoTrack();
                videotrack.setVideoBlocked(false);
                if (videoEventListener != null) {
                    MxLogger.d(logTag, "onAVSelfVideoBroadcasted, onVideoBlockStatusChanged isBlocked=false");
                    videoEventListener.onVideoTrackStuckStatusChanged(MxVideoProviderImp.this, videotrack, false);
                }
            }
        }
        notifyVideoJoinedStatus(broadcasted);
    }

    /**
     * A true broadcast adds a Remote track only if none exists for the roster ID, so repeated
     * events add nothing; false removes an existing track, reports it and cleans it up.
     */
    private void handlePeerVideoBroadcast(boolean broadcasted, String rosterID) {
        postLogToServer("onAVPeerVideoBroadcasted broadcasted=" + broadcasted + " rosterId=" + rosterID);
        if (broadcasted) {
            if (!videoTracks.containsKey(rosterID)) {
                VideoTrackImp videoTrackImp = new VideoTrackImp(this);
                videoTrackImp.setVideoTrackType(VideoTrack.VideoTrackType.Remote);
                videoTrackImp.setParticipant(liveSession.getParticipantByRosterId(rosterID));
                videoTracks.put(rosterID, videoTrackImp);
                if (videoEventListener != null) {
                    MxLogger.d(logTag, "onAVPeerVideoBroadcasted, onVideoTrackAdded rosterID=" + rosterID);
                    videoEventListener.onVideoTrackAdded(MxVideoProviderImp.this, videoTrackImp);
                }
            }
        } else {
            if (videoTracks.containsKey(rosterID)) {
                VideoTrackImp videoTrack = (VideoTrackImp) videoTracks.get(rosterID);
                videoTracks.remove(rosterID);
                if (videoEventListener != null) {
                    MxLogger.d(logTag, "onAVPeerVideoBroadcasted, onVideoTrackRemoved rosterID=" + rosterID);
                    videoEventListener.onVideoTrackRemoved(MxVideoProviderImp.this, videoTrack);
                }
                videoTrack.cleanup();
            }
        }
    }

}
