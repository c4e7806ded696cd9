/*
 * Stand-in for com.belrazo.meetsdk.internal.MxLogger
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts of the first commit use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.meetsdk.internal;

public class MxLogger {
    public static void d(String p0, String p1) { }
    public static void e(String p0, String p1) { }
    public static void i(String p0, String p1) { }
    public static void w(String p0, String p1) { }
    public enum LogLevel {
        DEBUG, ERROR, INFO, WARN;
    }
}
