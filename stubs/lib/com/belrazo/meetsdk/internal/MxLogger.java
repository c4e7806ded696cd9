/*
 * Stand-in for com.belrazo.meetsdk.internal.MxLogger
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run. Log lines go to the Android log.
 */
package com.belrazo.meetsdk.internal;

public class MxLogger {
    public static void d(String p0, String p1) { android.util.Log.d(p0, p1); }
    public static void e(String p0, String p1) { android.util.Log.e(p0, p1); }
    public static void i(String p0, String p1) { android.util.Log.i(p0, p1); }
    public static void w(String p0, String p1) { android.util.Log.w(p0, p1); }
    public enum LogLevel {
        DEBUG, ERROR, INFO, WARN;
    }
}
