/*
 * Stand-in for org.webrtc.moxtra.MXRTCMediaModel
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts of the first commit use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package org.webrtc.moxtra;

import android.content.Context;
import com.belrazo.util.OnServerLogListener;

public class MXRTCMediaModel {
    public static boolean createInst(Context p0) throws MXRTCMediaModel.MXRTCExcpetion { return true; }
    public static MXRTCMediaModel getInst() { return INSTANCE; }
    public long getSSRC() { return 0; }
    public boolean isMuted() { return false; }
    public void joinAudioConference(MXAudioConfConfig p0, MXNetworkProxyInfo p1, String p2) { }
    public void leaveAudioConference() { }
    public void muteAudio() { }
    public void setCallback(MXRTCMediaModelCallback p0) { }
    public void setOnServerLogListener(OnServerLogListener p0) { }
    public void unmuteAudio() { }
    private static final MXRTCMediaModel INSTANCE = new MXRTCMediaModel();
    public static class MXRTCExcpetion extends Exception {
        public MXRTCExcpetion(String message) { super(message); }
    }
}
