/*
 * Stand-in for com.belrazo.binder.sdk.MXUIFeatureCustomizeConfigure
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.binder.sdk;

public class MXUIFeatureCustomizeConfigure {
    public static MXUIFeatureCustomizeConfigure getInstance() { return INSTANCE; }
    public MXUIFeatureCustomizeConfigure.MeetFlags getMeetFlags() { return meetFlags; }
    private static final MXUIFeatureCustomizeConfigure INSTANCE = new MXUIFeatureCustomizeConfigure();
    private final MXUIFeatureCustomizeConfigure.MeetFlags meetFlags = new MXUIFeatureCustomizeConfigure.MeetFlags();
    public static class MeetFlags {
        public boolean autoJoinVOIP;
        public boolean autoStartVideo;
        public boolean telephonyEnabled;
        public boolean voiceIPEnabled;
    }
}
