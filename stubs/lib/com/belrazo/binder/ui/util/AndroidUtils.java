/*
 * Stand-in for com.belrazo.binder.ui.util.AndroidUtils
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.binder.ui.util;

import android.app.Application;
import android.content.Context;

public class AndroidUtils {
    /** The screen's width and height in pixels. */
    public static int[] getWidthAndHeight(Application app) {
        android.util.DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        return new int[] {metrics.widthPixels, metrics.heightPixels};
    }
    public static boolean isAudioRouteToEarpiece(Context p0) { return false; }
    public static boolean isSpeakerphoneOn(Context p0) { return false; }
    public static void turnOnSpeaker(Context p0, boolean p1) { }
}
