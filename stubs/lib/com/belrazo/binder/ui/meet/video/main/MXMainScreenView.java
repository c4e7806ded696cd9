/*
 * Stand-in for com.belrazo.binder.ui.meet.video.main.MXMainScreenView
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.view.View;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.VideoTrack;

public class MXMainScreenView extends android.widget.FrameLayout implements VideoProvider.OnVideoEventListener {
    public MXMainScreenView(Context p0) { super(p0); }
    public void setOwnerView(View p0) { }
    public void updateRoleInfo(SessionRoster p0) { }
    @Override
    public void onActiveSpeakerVideoTrackChanged(VideoProvider p0, VideoTrack p1) { }
    @Override
    public void onSpotlightVideoTrackChanged(VideoProvider p0, VideoTrack p1) { }
    @Override
    public void onVideoTrackAdded(VideoProvider p0, VideoTrack p1) { }
    @Override
    public void onVideoTrackDimensionChanged(VideoProvider p0, VideoTrack p1, VideoTrack.VideoDimension p2) { }
    @Override
    public void onVideoTrackRemoved(VideoProvider p0, VideoTrack p1) { }
    @Override
    public void onVideoTrackStuckStatusChanged(VideoProvider p0, VideoTrack p1, boolean p2) { }
}
