/*
 * Stand-in for com.belrazo.binder.model.interactor.LiveSessionEvents
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.isdk.MxBinderSdk;

public class LiveSessionEvents {
    public LiveSessionEvents(MxBinderSdk p0, String p1) { }
    public void cleanup() { }
    public void setOnDocumentShareEventCallback(LiveSessionEvents.OnDocumentShareEventListener p0) { }
    public void setOnScreenShareEventCallback(LiveSessionEvents.OnScreenShareEventListener p0) { }
    public void setOnVoiceEventCallback(LiveSessionEvents.OnVoiceEventListener p0) { }
    public void subscribeEvents() { }
    public interface OnDocumentShareEventListener {
        void onLaserPointerCleared(String p0);
        void onLaserPointerMoved(String p0, long p1, long p2);
        void onPageSharingStopped();
        void onPageSharingSwitched();
    }
    public interface OnScreenShareEventListener {
        void onScreenShareConfEnded();
        void onScreenShareConfStarted();
        void onScreenShareConfUpdated();
        void onScreenSharePaused();
        void onScreenShareResumed();
        void onScreenShareStarted(String p0);
        void onScreenShareStopped(String p0);
    }
    public interface OnVoiceEventListener {
        void onAudioConfEnded();
        void onAudioConfStarted();
        void onAudioConfUpdated();
        void onAudioMutedByHost();
        void onAudioUnmutedByHost();
    }
}
