/*
 * Stand-in for com.belrazo.meetsdk.video.MxVideoProvider
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.meetsdk.video;

import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.mxvideo.IAVProvider;

public interface MxVideoProvider extends VideoProvider {
    IAVProvider getAvProvider();
    void setOnLeftListener(MxVideoProvider.OnVideoLeftListener p0);
    public interface OnVideoLeftListener {
        void onVideoLeft(VideoProvider p0);
    }
}
