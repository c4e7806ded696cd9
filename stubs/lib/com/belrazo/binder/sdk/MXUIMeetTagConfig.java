/*
 * Stand-in for com.belrazo.binder.sdk.MXUIMeetTagConfig
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.binder.sdk;

public class MXUIMeetTagConfig {
    public void cleanup() { }
    public static MXUIMeetTagConfig getInstance() { return INSTANCE; }
    public MXUIMeetTagConfig.MeetTagsFlags getLocalMeetTagFlags() { return localMeetTagFlags; }
    private static final MXUIMeetTagConfig INSTANCE = new MXUIMeetTagConfig();
    private final MXUIMeetTagConfig.MeetTagsFlags localMeetTagFlags = new MXUIMeetTagConfig.MeetTagsFlags();
    public static class MeetTagsFlags {
        public boolean attendeeJoinMeetMuted;
        public boolean enableAttendeeAnnotate;
        public boolean hasAudio;
        public boolean hasAutoJoinMeet;
        public boolean hasInviteForAttendee;
        public boolean hasInviteParticipants;
        public boolean hasSharing;
        public boolean hasSharingFiles;
        public boolean hasUnmuteForAttendee;
        public boolean hasVideo;
        public boolean hasVideoForAttendee;
        public boolean participantPanelDisabled;
        public boolean unMuteAttendeeForHost;
        public boolean unMuteAttendeeForPresenter;
    }
}
