/*
 * Stand-in for org.webrtc.moxtra.MXRTCMediaModelCallback
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package org.webrtc.moxtra;

public interface MXRTCMediaModelCallback {
    void onACDeviceVolumeLevel(long p0, long p1);
    void onACNetworkIndication(int p0, int p1, int p2);
    void onACRostersNetwork(MXRosterNetwork[] p0);
    void onACStreamActivedSpeakers(long[] p0);
    void onACStreamStatusError(int p0, int p1);
    void onACStreamStatusJoined();
    void onACStreamStatusJoining();
    void onACStreamStatusLeft();
}
