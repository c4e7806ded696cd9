/*
 * Stand-in for com.belrazo.binder.model.interactor.LiveSessionInteractor
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;
import java.util.List;
import java.util.Map;

/**
 * Declares the meet-session contract. init hands in the SDK and the session and roster listeners,
 * and startMeet or joinMeet enter a meet. Actions report their results through Interactor.Callback
 * rather than return values, while the getters and is-checks answer directly. The nested
 * interfaces carry component, file-page, session and roster events.
 */
public interface LiveSessionInteractor {
    void addOnFilePageEventListener(LiveSessionInteractor.OnFilePageEventListener p0);
    void cleanup();
    void deleteAllFiles(Interactor.Callback<Void> p0);
    void deletePage(BinderPage p0, Interactor.Callback<Void> p1);
    void endMeet(Interactor.Callback<Boolean> p0);
    void fetchMeetRecordingPublicViewUrl(OnRequestPublicViewUrlCallback p0);
    void fetchRecordingUrl(Interactor.Callback<String> p0);
    List<EntityBase> getAllPages();
    String getBinderId();
    BinderObject getBinderObject();
    Participant getMyRoster();
    BinderPage getPageById(String p0);
    Participant getParticipantByRosterId(String p0);
    Participant getParticipantBySSRC(long p0);
    List<Participant> getParticipants();
    Participant getPresenter();
    int getRecordingState();
    String getSessionKey();
    String getSessionTopic();
    BinderPage getSharingPage();
    UserBinder getUserBinder();
    void init(MxBinderSdk p0, LiveSessionInteractor.OnLiveSessionEventListener p1, LiveSessionInteractor.OnSessionRosterEventsListener p2);
    void inviteToMeet(List<String> p0, List<String> p1, List<String> p2, List<String> p3, Map<String,List<String>> p4, String p5, Interactor.Callback<Void> p6);
    boolean isAudioConfReady();
    boolean isAudioStarted();
    boolean isChatStarted();
    boolean isFileShareStarted();
    boolean isFlexible();
    boolean isHost();
    boolean isOtherVideoStarted();
    boolean isPresenter();
    boolean isScreenShareConfReady();
    boolean isScreenShareStarted();
    boolean isVideoConfReady();
    boolean isVideoStarted();
    void joinMeet(String p0, String p1, Interactor.Callback<String> p2);
    void leaveMeet(Interactor.Callback<Boolean> p0);
    void postServerLog(String p0, String p1);
    void reclaimHost(Interactor.Callback<Boolean> p0);
    void removeOnFilePageEventListener(LiveSessionInteractor.OnFilePageEventListener p0);
    void sameUser(SessionRoster p0, SessionRoster p1, Interactor.Callback<Void> p2);
    void setDesktopShareStatus(MxScreenShareProvider.ScreenShareStatus p0, Interactor.Callback<Void> p1);
    void setHostTo(Participant p0, Interactor.Callback<Boolean> p1);
    void setOnComponentStatusListener(LiveSessionInteractor.OnComponentStartedListener p0);
    void setPresenterToSelf(boolean p0, Interactor.Callback<Boolean> p1);
    void setPresenterTo(Participant p0, Interactor.Callback<Boolean> p1);
    void startMeet(String p0, Interactor.Callback<String> p1);
    void startMeet(String p0, String p1, boolean p2, Interactor.Callback<String> p3);
    void startMeet(String p0, String p1, Interactor.Callback<String> p2);
    void stopPageSharing(Interactor.Callback<Void> p0);
    void stopScreenSharing(Interactor.Callback<Void> p0);
    void switchToPage(String p0, Interactor.Callback<Void> p1);
    public interface OnComponentStartedListener {
        void onComponentStarted(MxSession.ComponentType p0);
    }
    public interface OnFilePageEventListener {
        void onFileCreated(BinderFile p0);
        void onFileDeleted(BinderFile p0);
        void onPageCreated(BinderPage p0);
        void onPageDeleted(BinderPage p0);
    }
    public interface OnLiveSessionEventListener {
        void onSessionDisconnected();
        void onSessionEnded();
        void onSessionExpired();
        void onSessionReconnected();
        void onSessionReconnectingTimeout();
        void onSessionRecordStateChanged(int p0);
        void onSessionTimeElapsed(long p0);
        void onSessionUpdated();
    }
    public interface OnSessionRosterEventsListener {
        void onHostChanged();
        void onPresenterChanged();
        void onRosterEnter(Participant p0);
        void onRosterLeft(Participant p0);
        void onRosterUpdate(Participant p0);
    }
}
