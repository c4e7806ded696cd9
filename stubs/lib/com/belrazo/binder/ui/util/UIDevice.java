/*
 * Stand-in for com.belrazo.binder.ui.util.UIDevice
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;

public class UIDevice {
    public static void showShortToast(Context p0, String p1, boolean p2) { }
    public static void showToastMessage(Context p0, String p1) { }
}
