/*
 * Stand-in for org.webrtc.moxtra.MXEdgeServerInfo
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package org.webrtc.moxtra;

public class MXEdgeServerInfo {
    public MXEdgeServerInfo() { }
    public int tcpPort;
    public int udpPort;
    public String avaiabilityZone;
    public String serverAddr;
}
