/*
 * Stand-in for com.belrazo.meetsdk.screenshare.ScreenShareContainerView
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.meetsdk.screenshare;

import android.content.Context;
import android.graphics.Rect;

public class ScreenShareContainerView extends android.widget.FrameLayout implements MxScreenShareProvider.OnDataEventListener {
    public ScreenShareContainerView(Context p0) { super(p0); }
    public void restoreScreenShareView() { }
    @Override
    public void onMonitorShared(MxScreenShareProvider.Monitor p0, int[] p1) { }
    @Override
    public void onMonitorUnShared(MxScreenShareProvider.Monitor p0) { }
    @Override
    public void onMonitorUpdated(MxScreenShareProvider.Monitor p0, Rect p1, int[] p2) { }
    @Override
    public void onMouseUpdate(MxScreenShareProvider.MouseInfo p0) { }
}
