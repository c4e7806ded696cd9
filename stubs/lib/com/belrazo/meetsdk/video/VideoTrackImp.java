/*
 * Stand-in for com.belrazo.meetsdk.video.VideoTrackImp
 * of the Belrazo chat SDK (no registry here serves the SDK): a video track knows its sender;
 * no frames are made. Only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.meetsdk.video;

import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.VideoTrack;

public class VideoTrackImp implements VideoTrack {
    public VideoTrackImp(MxVideoProviderImp p0) { }
    public void cleanup() { }
    private Participant sender;

    public Participant getSender() { return sender; }
    public void setParticipant(Participant participant) { sender = participant; }
    public void setVideoBlocked(boolean p0) { }
    public void setVideoDimension(VideoTrack.VideoDimension p0) { }
    public void setVideoTrackType(VideoTrack.VideoTrackType p0) { }
}
