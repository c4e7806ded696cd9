/*
 * Stand-in for com.belrazo.mxvideo.IAVProvider
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.mxvideo;

import com.belrazo.util.OnServerLogListener;

public interface IAVProvider {
    void joinVideo(IMXAVConfig.MXAVVideoConfConfig p0, IMXAVConfig.MXNetworkProxy p1);
    void leaveVideo();
    void setOnServerLogListener(OnServerLogListener p0);
    void setSpotlight(String p0);
    void startMyVideo(int p0);
    void stopMyVideo();
}
