/*
 * Stand-in for com.belrazo.meetsdk.MxSession
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.meetsdk;

import android.app.Application;
import java.util.List;

/**
 * Abstract meeting-session API: joinAudioWithVoip, joinVideo, joinChat, joinScreenShare,
 * startScreenShare and joinFilePresenting each take an event listener for the component plus an
 * ApiCallback that receives its provider. Muting, recording, tagging and ending deliver their
 * outcome through ApiCallback, while the getters answer directly. OnSessionEventListener carries
 * participant, component, recording and reconnect events.
 */
public abstract class MxSession {
    public MxSession() { }
    public abstract void forceEndSession(ApiCallback<Void> p0);
    public abstract Participant getMyself();
    public abstract List<Participant> getParticipants();
    public abstract MxSession.RecordingStatus getRecordingStatus();
    public abstract String getSessionId();
    public abstract String getSessionTopic();
    public abstract List<MxSession.PhoneNumberInfo> getTelephonyCallinNumbers();
    public abstract String getVersion();
    public static void initialize(Application p0) { }
    public abstract boolean isAudioConfReady();
    public abstract boolean isComponentStarted(MxSession.ComponentType p0);
    public abstract boolean isScreenShareConfReady();
    public abstract boolean isVideoConfReady();
    public abstract void joinAudioWithVoip(boolean p0, VoipProvider.OnVoipEventListener p1, ApiCallback<VoipProvider> p2) throws Exception;
    public abstract void joinChat(ChatProvider.OnChatEventListener p0, ApiCallback<ChatProvider> p1) throws Exception;
    public abstract void joinFilePresenting(FilePresentingProvider.OnFilePresentingEventListener p0, ApiCallback<FilePresentingProvider> p1) throws Exception;
    public abstract void joinScreenShare(ScreenShareProvider.OnScreenShareEventListener p0, ApiCallback<ScreenShareProvider> p1) throws Exception;
    public abstract void joinVideo(VideoProvider.OnVideoEventListener p0, ApiCallback<VideoProvider> p1) throws Exception;
    public abstract void muteAllPeers(ApiCallback<Void> p0);
    public abstract void mutePeers(List<Participant> p0, ApiCallback<Void> p1);
    public abstract void pauseRecording(ApiCallback<Void> p0);
    public abstract void quitSession(ApiCallback<Void> p0);
    public abstract void resumeRecording(ApiCallback<Void> p0);
    public abstract void setParticipantTag(Participant p0, int p1, ApiCallback<Void> p2);
    public abstract void startRecording(ApiCallback<String> p0);
    public abstract void startScreenShare(ScreenShareProvider.OnScreenShareEventListener p0, ApiCallback<ScreenShareProvider> p1) throws Exception;
    public abstract void unmutePeers(List<Participant> p0, ApiCallback<Void> p1);
    public enum ComponentType {
        Audio, Chat, FilePresenting, ScreenShare, Video;
    }
    public interface OnSessionEventListener {
        void onComponentStarted(MxSession p0, MxSession.ComponentType p1);
        void onParticipantJoined(MxSession p0, Participant p1);
        void onParticipantLeft(MxSession p0, Participant p1);
        void onParticipantUpdated(MxSession p0, Participant p1);
        void onRecordingStatusChanged(MxSession p0, MxSession.RecordingStatus p1);
        void onSessionEnded(MxSession p0);
        void onSessionReconnectTimeout(MxSession p0);
        void onSessionReconnected(MxSession p0);
        void onSessionStartReconnecting(MxSession p0);
    }
    public static class PhoneNumberInfo {
        public PhoneNumberInfo() { }
        public String location;
        public String number;
    }
    public enum RecordingStatus {
        None, Started, Paused;
    }
}
