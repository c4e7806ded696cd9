/*
 * Stand-in for com.belrazo.mxvideo.IMXAVConfig
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.mxvideo;

public interface IMXAVConfig {
    public enum MXAVMeetVideoQuality {
        High;
    }
    public static class MXAVVideoConfConfig {
        public MXAVVideoConfConfig() { }
        public boolean isBroadcast;
        public boolean isPresenter;
        public IMXAVConfig.MXAVMeetVideoQuality quality;
        public int tcpPort;
        public int udpPort;
        public String meetId;
        public String rosterId;
        public String serverAddr;
        public String token;
    }
    public enum MXAVVideoStatus {
        kAVVideoStatusJoined;
    }
    public static class MXNetworkProxy {
        public MXNetworkProxy() { }
    }
}
