/*
 * Stand-in for com.belrazo.binder.ui.common.GlobalSettings
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.binder.ui.common;

public class GlobalSettings {
    public static void delete(String p0) { }
    public static boolean read(String p0, boolean p1) { return false; }
    public static String read(String p0, String p1) { return ""; }
    public static void write(String p0, boolean p1) { }
    public static void write(String p0, String p1) { }
}
