/*
 * Stand-in for com.belrazo.isdk.util.TextUtils
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts of the first commit use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.isdk.util;

public class TextUtils {
    public static boolean isEmpty(CharSequence p0) { return false; }
}
