/*
 * Stand-in for org.webrtc.moxtra.MXRTCMediaModel
 * of the Belrazo chat SDK (no registry here serves the SDK): the audio engine. No audio is
 * sent or played: joining the conference reports "joined" to the callback on the main thread,
 * and mute, unmute and leave only change its state. Only the members that AudioProviderImpl uses.
 */
package org.webrtc.moxtra;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.belrazo.util.OnServerLogListener;

import java.util.Random;

public class MXRTCMediaModel {
    private static MXRTCMediaModel instance;

    private MXRTCMediaModelCallback callback;
    private boolean muted;
    private long ssrc;

    public static boolean createInst(Context p0) throws MXRTCMediaModel.MXRTCExcpetion {
        if (instance == null) {
            instance = new MXRTCMediaModel();
        }
        return true;
    }

    public static MXRTCMediaModel getInst() { return instance; }
    /** This side's audio stream id, given at each join. */
    public long getSSRC() { return ssrc; }
    public boolean isMuted() { return muted; }

    public void joinAudioConference(MXAudioConfConfig p0, MXNetworkProxyInfo p1, String p2) {
        ssrc = new Random().nextInt() & 0xffffffffL;
        muted = false;
        final MXRTCMediaModelCallback joining = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (joining != null && joining == callback) {
                    joining.onACStreamStatusJoined();
                }
            }
        });
    }

    public void leaveAudioConference() { muted = false; }
    public void muteAudio() { muted = true; }
    public void setCallback(MXRTCMediaModelCallback callback) { this.callback = callback; }
    public void setOnServerLogListener(OnServerLogListener p0) { }
    public void unmuteAudio() { muted = false; }
    public static class MXRTCExcpetion extends Exception {
        public MXRTCExcpetion(String message) { super(message); }
    }
}
