/*
 * Stand-in for com.belrazo.meetsdk.VideoProvider
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.meetsdk;

import java.util.List;

public interface VideoProvider {
    CameraCapture getCameraCapture();
    VideoTrack getSpotlightVideoTrack();
    List<VideoTrack> getVideoTracks();
    void quitVideo(ApiCallback<Void> p0);
    void setSpotlightVideoTrack(VideoTrack p0, ApiCallback<Void> p1);
    public interface OnVideoEventListener {
        void onActiveSpeakerVideoTrackChanged(VideoProvider p0, VideoTrack p1);
        void onSpotlightVideoTrackChanged(VideoProvider p0, VideoTrack p1);
        void onVideoTrackAdded(VideoProvider p0, VideoTrack p1);
        void onVideoTrackDimensionChanged(VideoProvider p0, VideoTrack p1, VideoTrack.VideoDimension p2);
        void onVideoTrackRemoved(VideoProvider p0, VideoTrack p1);
        void onVideoTrackStuckStatusChanged(VideoProvider p0, VideoTrack p1, boolean p2);
    }
}
