/*
 * Stand-in for org.webrtc.moxtra.MXAudioConfConfig
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package org.webrtc.moxtra;

public class MXAudioConfConfig {
    public MXAudioConfConfig() { }
    public void addEdgeServer(MXEdgeServerInfo p0) { }
    public int tcpPort;
    public int udpPort;
    public String meetId;
    public String rosterId;
    public String serverAddr;
    public String token;
    public String zone;
}
