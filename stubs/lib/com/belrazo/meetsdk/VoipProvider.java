/*
 * Stand-in for com.belrazo.meetsdk.VoipProvider
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.meetsdk;

import java.util.List;

public interface VoipProvider {
    boolean isMuted();
    void muteSelf(ApiCallback<Void> p0);
    void quitVoip(ApiCallback<Void> p0);
    void unmuteSelf(ApiCallback<Void> p0);
    public interface OnVoipEventListener {
        void onActiveSpeakers(VoipProvider p0, List<Participant> p1);
        void onVoipQualityUpdated(VoipProvider p0, List<VoipProvider.VoipQualityData> p1);
    }
    public enum VoipQuality {
        Good;
        public static VoipProvider.VoipQuality valueOf(int p0) { return p0 >= 0 && p0 < values().length ? values()[p0] : values()[0]; }
    }
    public static class VoipQualityData {
        public VoipQualityData() { }
        public Participant participant;
        public VoipProvider.VoipQuality quality;
    }
}
