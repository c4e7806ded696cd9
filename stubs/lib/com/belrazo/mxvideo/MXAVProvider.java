/*
 * Stand-in for com.belrazo.mxvideo.MXAVProvider
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts of the first commit use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.mxvideo;

import android.content.Context;

public class MXAVProvider {
    public static boolean createInst(Context p0, IAVProviderSink p1) { return false; }
    public static IAVProvider getInst() { return null; }
    public static void releaseInst() { }
}
