/*
 * Stand-in for com.belrazo.binder.model.interactor.LiveSessionInteractorImpl
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts of the first commit use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;
import java.util.List;
import java.util.Map;

public class LiveSessionInteractorImpl implements LiveSessionInteractor {
    public LiveSessionInteractorImpl() { }
    @Override
    public void addOnFilePageEventListener(LiveSessionInteractor.OnFilePageEventListener p0) { }
    @Override
    public void cleanup() { }
    @Override
    public void deleteAllFiles(Interactor.Callback<Void> p0) { }
    @Override
    public void deletePage(BinderPage p0, Interactor.Callback<Void> p1) { }
    @Override
    public void endMeet(Interactor.Callback<Boolean> p0) { }
    @Override
    public void fetchMeetRecordingPublicViewUrl(OnRequestPublicViewUrlCallback p0) { }
    @Override
    public void fetchRecordingUrl(Interactor.Callback<String> p0) { }
    @Override
    public List<EntityBase> getAllPages() { return new java.util.ArrayList<EntityBase>(); }
    @Override
    public String getBinderId() { return ""; }
    @Override
    public BinderObject getBinderObject() { return null; }
    @Override
    public Participant getMyRoster() { return null; }
    @Override
    public BinderPage getPageById(String p0) { return null; }
    @Override
    public Participant getParticipantByRosterId(String p0) { return null; }
    @Override
    public Participant getParticipantBySSRC(long p0) { return null; }
    @Override
    public List<Participant> getParticipants() { return new java.util.ArrayList<Participant>(); }
    @Override
    public Participant getPresenter() { return null; }
    @Override
    public int getRecordingState() { return 0; }
    @Override
    public String getSessionKey() { return ""; }
    @Override
    public String getSessionTopic() { return ""; }
    @Override
    public BinderPage getSharingPage() { return null; }
    @Override
    public UserBinder getUserBinder() { return null; }
    @Override
    public void init(MxBinderSdk p0, LiveSessionInteractor.OnLiveSessionEventListener p1, LiveSessionInteractor.OnSessionRosterEventsListener p2) { }
    @Override
    public void inviteToMeet(List<String> p0, List<String> p1, List<String> p2, List<String> p3, Map<String,List<String>> p4, String p5, Interactor.Callback<Void> p6) { }
    @Override
    public boolean isAudioConfReady() { return false; }
    @Override
    public boolean isAudioStarted() { return false; }
    @Override
    public boolean isChatStarted() { return false; }
    @Override
    public boolean isFileShareStarted() { return false; }
    @Override
    public boolean isFlexible() { return false; }
    @Override
    public boolean isHost() { return false; }
    @Override
    public boolean isOtherVideoStarted() { return false; }
    @Override
    public boolean isPresenter() { return false; }
    @Override
    public boolean isScreenShareConfReady() { return false; }
    @Override
    public boolean isScreenShareStarted() { return false; }
    @Override
    public boolean isVideoConfReady() { return false; }
    @Override
    public boolean isVideoStarted() { return false; }
    @Override
    public void joinMeet(String p0, String p1, Interactor.Callback<String> p2) { }
    @Override
    public void leaveMeet(Interactor.Callback<Boolean> p0) { }
    @Override
    public void postServerLog(String p0, String p1) { }
    @Override
    public void reclaimHost(Interactor.Callback<Boolean> p0) { }
    @Override
    public void removeOnFilePageEventListener(LiveSessionInteractor.OnFilePageEventListener p0) { }
    @Override
    public void sameUser(SessionRoster p0, SessionRoster p1, Interactor.Callback<Void> p2) { }
    @Override
    public void setDesktopShareStatus(MxScreenShareProvider.ScreenShareStatus p0, Interactor.Callback<Void> p1) { }
    @Override
    public void setHostTo(Participant p0, Interactor.Callback<Boolean> p1) { }
    @Override
    public void setOnComponentStatusListener(LiveSessionInteractor.OnComponentStartedListener p0) { }
    @Override
    public void setPresenterToSelf(boolean p0, Interactor.Callback<Boolean> p1) { }
    @Override
    public void setPresenterTo(Participant p0, Interactor.Callback<Boolean> p1) { }
    @Override
    public void startMeet(String p0, Interactor.Callback<String> p1) { }
    @Override
    public void startMeet(String p0, String p1, boolean p2, Interactor.Callback<String> p3) { }
    @Override
    public void startMeet(String p0, String p1, Interactor.Callback<String> p2) { }
    @Override
    public void stopPageSharing(Interactor.Callback<Void> p0) { }
    @Override
    public void stopScreenSharing(Interactor.Callback<Void> p0) { }
    @Override
    public void switchToPage(String p0, Interactor.Callback<Void> p1) { }
}
