/*
 * Stand-in for com.belrazo.meetsdk.internal.MxActivityMonitor
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.meetsdk.internal;

import android.app.Activity;
import android.app.Application;

public class MxActivityMonitor {
    public static MxActivityMonitor getInstance() { return INSTANCE; }
    public Activity getTopActivity() { return null; }
    public void initialize(Application p0) { }
    public void setOnActivityChangeListener(MxActivityMonitor.OnActivityChangeListener p0) { }
    private static final MxActivityMonitor INSTANCE = new MxActivityMonitor();
    public interface OnActivityChangeListener {
        void onActivityChanged(boolean p0, Activity p1);
        void onAppStateChanged(boolean p0, Activity p1);
    }
}
