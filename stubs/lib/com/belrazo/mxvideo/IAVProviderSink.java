/*
 * Stand-in for com.belrazo.mxvideo.IAVProviderSink
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.mxvideo;

public interface IAVProviderSink {
    void onAVStatusErrorNotification(int p0, int p1);
    void onAVStatusNotification(IMXAVConfig.MXAVVideoStatus p0, boolean p1);
    void onAVVideoActiveSpeakerChanged(String p0);
    void onAVVideoBlockedStatus(boolean p0, String p1);
    void onAVVideoBroadcasted(boolean p0, String p1);
    void onAVVideoSelfVideoEnabled(boolean p0);
    void onAVVideoSizeChanged(int p0, int p1, String p2);
    void onAVVideoSpotlightChanged(String p0);
}
