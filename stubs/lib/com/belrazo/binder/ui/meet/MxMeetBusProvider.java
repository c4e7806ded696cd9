/*
 * Stand-in for com.belrazo.binder.ui.meet.MxMeetBusProvider
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.entity.SessionRoster;

public class MxMeetBusProvider {
    public static void post(Object p0) { }
    public static class AudioEvent extends Event {
        public AudioEvent(int p0) { }
    }
    public static class Event {
        public Object param1;
        public Object param2;
        public Object param3;
        public Object param4;
        public void setTag(Object p0) { }
    }
    public static class MeetAnnotationEvent extends Event {
        public MeetAnnotationEvent(int p0) { }
    }
    public static class MeetChatEvent extends Event {
        public MeetChatEvent(int p0) { }
    }
    public static class MeetRecordEvent extends Event {
        public MeetRecordEvent(int p0) { }
    }
    public static class MeetRosterEvent extends Event {
        public MeetRosterEvent(int p0) { }
        public SessionRoster roster;
    }
    public static class MeetSelfEvent extends Event {
        public MeetSelfEvent(int p0) { }
    }
    public static class MeetShareEvent extends Event {
        public MeetShareEvent(int p0) { }
    }
    public static class ParticipantEvent extends Event {
        public ParticipantEvent(int p0) { }
    }
}
