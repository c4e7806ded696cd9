/*
 * Stand-in for com.belrazo.binder.model.entity.SessionRoster
 * of the Belrazo chat SDK (no registry here serves the SDK): a participant of a live meet, as
 * com.belrazo.sdk.InMemoryChatService keeps it (its id is the member's unique id). Only the
 * members that the SDK parts in src/main use (LiveMeetManager, the meetsdk providers);
 * the others return the plainest value.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.meetsdk.Participant;
import com.belrazo.sdk.InMemoryChatService;

public class SessionRoster extends EntityBase implements Participant {
    private Participant.VoipStatus voipStatus = Participant.VoipStatus.None;

    public SessionRoster() { }

    public SessionRoster(String uniqueId) { setId(uniqueId); }

    public SessionRoster.InviteState getInvitedState() { return SessionRoster.InviteState.values()[0]; }
    public boolean isAudioStateChanged() { return false; }
    public boolean isInTelephonyChannel() { return false; }
    public boolean isInVoipChannel() { return false; }
    /** True for the linked user's own entry. */
    public boolean isMyself() { return getId() != null && getId().equals(InMemoryChatService.get().myUserId()); }
    public boolean isRosterOnline() { return false; }
    public boolean isTeamRoster() { return false; }
    public boolean isTelephonyMuted() { return false; }
    public boolean isVoipMuted() { return false; }
    public void setSelfVoipStatus(Participant.VoipStatus status) { voipStatus = status; }
    @Override
    public Participant.CallInStatus getCallInStatus() { return Participant.CallInStatus.None; }
    @Override
    public String getParticipantId() { return getId() == null ? "" : getId(); }
    @Override
    public Participant.VoipStatus getVoipStatus() { return voipStatus; }
    public enum InviteState {
        JOINED;
    }
}
