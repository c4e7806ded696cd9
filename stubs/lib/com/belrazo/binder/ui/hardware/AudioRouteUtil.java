/*
 * Stand-in for com.belrazo.binder.ui.hardware.AudioRouteUtil
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.binder.ui.hardware;

import android.content.Context;

public class AudioRouteUtil {
    public AudioRouteUtil(Context p0) { }
    public void deinit() { }
    public void init() { }
    public void setAudioRouteCallback(AudioRouteCallback p0) { }
}
