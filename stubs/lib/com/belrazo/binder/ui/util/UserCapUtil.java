/*
 * Stand-in for com.belrazo.binder.ui.util.UserCapUtil
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.binder.ui.util;

public class UserCapUtil {
    public static boolean checkFileSize(String p0) { return false; }
    public static boolean checkJoinMeetLimitationErrorCode(String p0, int p1) { return false; }
    public static void checkMeetLimitationErrorCode(int p0) { }
    public static long getMeetDurationMax() { return 0; }
    public static long getMeetOwnerDurationValue() { return 0; }
}
