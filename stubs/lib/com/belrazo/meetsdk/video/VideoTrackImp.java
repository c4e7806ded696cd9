/*
 * Stand-in for com.belrazo.meetsdk.video.VideoTrackImp
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts of the first commit use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.meetsdk.video;

import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.VideoTrack;

public class VideoTrackImp implements VideoTrack {
    public VideoTrackImp(MxVideoProviderImp p0) { }
    public void cleanup() { }
    public Participant getSender() { return null; }
    public void setParticipant(Participant p0) { }
    public void setVideoBlocked(boolean p0) { }
    public void setVideoDimension(VideoTrack.VideoDimension p0) { }
    public void setVideoTrackType(VideoTrack.VideoTrackType p0) { }
}
