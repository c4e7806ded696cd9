/*
 * Stand-in for com.belrazo.binder.model.entity.SessionRoster
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts of the first commit use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.meetsdk.Participant;

public class SessionRoster extends EntityBase implements Participant {
    public SessionRoster.InviteState getInvitedState() { return SessionRoster.InviteState.values()[0]; }
    public boolean isAudioStateChanged() { return false; }
    public boolean isInTelephonyChannel() { return false; }
    public boolean isInVoipChannel() { return false; }
    public boolean isMyself() { return false; }
    public boolean isRosterOnline() { return false; }
    public boolean isTeamRoster() { return false; }
    public boolean isTelephonyMuted() { return false; }
    public boolean isVoipMuted() { return false; }
    public void setSelfVoipStatus(Participant.VoipStatus p0) { }
    @Override
    public Participant.CallInStatus getCallInStatus() { return null; }
    @Override
    public String getParticipantId() { return ""; }
    @Override
    public Participant.VoipStatus getVoipStatus() { return null; }
    public enum InviteState {
        JOINED;
    }
}
