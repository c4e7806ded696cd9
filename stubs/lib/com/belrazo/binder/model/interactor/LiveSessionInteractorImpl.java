/*
 * Stand-in for com.belrazo.binder.model.interactor.LiveSessionInteractorImpl
 * of the Belrazo chat SDK (no registry here serves the SDK): the meet engine's link to its
 * server for one meet, here com.belrazo.sdk.InMemoryChatService. It starts or joins the meet
 * for the linked user, ends or leaves it, invites, and answers the meet's key, topic, host,
 * presenter, roster, participants and shared page from the server; answers come on the main
 * thread. Only the members that MxSessionCoreImpl and its providers call on the app's meet
 * paths do work; the others return the plainest value.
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
import com.belrazo.sdk.InMemoryChatService;
import com.belrazo.sdk.MXGroupChatSession;
import java.util.List;
import java.util.Map;

/**
 * Every action finds the meet through getBinderId, which gives "" once cleanup has cleared the
 * meet, and hands the server's boolean straight to answer, so a refused call reaches onError with
 * a fixed code and message, and Boolean callbacks get true on success. Only the one-argument
 * startMeet and joinMeet set the meet, this member and its roster, all through entered. cleanup
 * leaves me in place, so isPresenter still compares against it. init keeps only the SDK, which
 * isScreenShareStarted reads; the two listeners it receives are not stored, so this class delivers
 * no session or roster events.
 */
public class LiveSessionInteractorImpl implements LiveSessionInteractor {
    private MxBinderSdk sdk;
    /** The meet, once started or joined, and the member this side is in it. */
    private MXGroupChatSession meet;
    private String me;
    /** This member's own roster in the meet, kept after a leave, an end and cleanup. */
    private Participant myRoster;

    public LiveSessionInteractorImpl() { }

    private static InMemoryChatService server() {
        return InMemoryChatService.get();
    }

    /** Answers the callback on the main thread: the value when ok, else the error. */
    static <T> void answer(final Interactor.Callback<T> callback, final boolean ok, final T value,
                                   final int errorCode, final String error) {
        if (callback == null) {
            return;
        }
        server().post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callback.onCompleted(value);
                } else {
                    callback.onError(errorCode, error);
                }
            }
        });
    }

    /** The meet started or joined, for the member now linked. */
    private void entered(MXGroupChatSession meet, Interactor.Callback<String> callback, String failure) {
        this.meet = meet;
        this.me = meet == null ? null : server().myUserId();
        this.myRoster = meet == null ? null : server().roster(meet.getSessionID(), me);
        answer(callback, meet != null, meet == null ? null : meet.getMeetID(), InMemoryChatService.ERROR_NOT_FOUND, failure);
    }
    @Override
    public void addOnFilePageEventListener(LiveSessionInteractor.OnFilePageEventListener p0) { }
    @Override
    public void cleanup() { meet = null; }
    @Override
    public void deleteAllFiles(Interactor.Callback<Void> p0) { }
    @Override
    public void deletePage(BinderPage p0, Interactor.Callback<Void> p1) { }
    @Override
    public void endMeet(Interactor.Callback<Boolean> callback) {
        answer(callback, server().endLiveMeet(getBinderId(), me), true, InMemoryChatService.ERROR_CONFLICT, "only the host ends the meet");
    }
    @Override
    public void fetchMeetRecordingPublicViewUrl(OnRequestPublicViewUrlCallback p0) { }
    @Override
    public void fetchRecordingUrl(Interactor.Callback<String> p0) { }
    @Override
    public List<EntityBase> getAllPages() { return new java.util.ArrayList<EntityBase>(); }
    @Override
    public String getBinderId() { return meet == null ? "" : meet.getSessionID(); }
    @Override
    public BinderObject getBinderObject() { return null; }
    @Override
    public Participant getMyRoster() { return myRoster; }
    @Override
    public BinderPage getPageById(String p0) { return null; }
    @Override
    public Participant getParticipantByRosterId(String p0) { return null; }
    @Override
    public Participant getParticipantBySSRC(long p0) { return null; }
    @Override
    public List<Participant> getParticipants() { return server().participants(getBinderId()); }
    @Override
    public Participant getPresenter() { return server().roster(getBinderId(), server().presenter(getBinderId())); }
    @Override
    public int getRecordingState() { return 0; }
    @Override
    public String getSessionKey() { return meet == null ? "" : meet.getMeetID(); }
    @Override
    public String getSessionTopic() { return meet == null ? "" : meet.getTopic(); }
    @Override
    public BinderPage getSharingPage() {
        String pageId = server().sharedPage(getBinderId());
        if (pageId == null) {
            return null;
        }
        BinderPage page = new BinderPage();
        page.setObjectId(getBinderId());
        page.setId(pageId);
        return page;
    }
    @Override
    public UserBinder getUserBinder() { return null; }
    @Override
    public void init(MxBinderSdk sdk, LiveSessionInteractor.OnLiveSessionEventListener p1, LiveSessionInteractor.OnSessionRosterEventsListener p2) { this.sdk = sdk; }
    @Override
    public void inviteToMeet(List<String> emails, List<String> userIds, List<String> uniqueIds, List<String> teamIds,
                             Map<String,List<String>> orgIds, String message, Interactor.Callback<Void> callback) {
        answer(callback, server().inviteToLiveMeet(getBinderId(), uniqueIds), null, InMemoryChatService.ERROR_NOT_FOUND, "the meet has ended");
    }
    @Override
    public boolean isAudioConfReady() { return false; }
    @Override
    public boolean isAudioStarted() { return false; }
    @Override
    public boolean isChatStarted() { return false; }
    @Override
    public boolean isFileShareStarted() {
        BinderPage page = getSharingPage();
        return page != null && !page.isScreenShare();
    }
    @Override
    public boolean isFlexible() { return false; }
    @Override
    public boolean isHost() { return meet != null && meet.getOwnerID().equals(me); }
    @Override
    public boolean isOtherVideoStarted() { return false; }
    @Override
    public boolean isPresenter() { return me != null && me.equals(server().presenter(getBinderId())); }
    @Override
    public boolean isScreenShareConfReady() { return false; }
    @Override
    public boolean isScreenShareStarted() { return sdk.getPropertyBoolValue(getBinderId(), "", "desktop_share_is_in_progress"); }
    @Override
    public boolean isVideoConfReady() { return false; }
    @Override
    public boolean isVideoStarted() { return false; }
    @Override
    public void joinMeet(String meetId, String userName, Interactor.Callback<String> callback) {
        entered(server().joinLiveMeet(meetId, server().myUserId()), callback, "no such meet: " + meetId);
    }
    @Override
    public void leaveMeet(Interactor.Callback<Boolean> callback) {
        answer(callback, server().leaveLiveMeet(getBinderId(), me), true, InMemoryChatService.ERROR_NOT_FOUND, "not in the meet");
    }
    @Override
    public void postServerLog(String p0, String p1) { }
    @Override
    public void reclaimHost(Interactor.Callback<Boolean> p0) { }
    @Override
    public void removeOnFilePageEventListener(LiveSessionInteractor.OnFilePageEventListener p0) { }
    @Override
    public void sameUser(SessionRoster p0, SessionRoster p1, Interactor.Callback<Void> p2) { }
    @Override
    public void setDesktopShareStatus(MxScreenShareProvider.ScreenShareStatus status, Interactor.Callback<Void> callback) {
        boolean ok = server().setScreenShareInProgress(getBinderId(), me, status != MxScreenShareProvider.ScreenShareStatus.Stopped);
        answer(callback, ok, null, InMemoryChatService.ERROR_CONFLICT, "not the presenter");
    }
    @Override
    public void setHostTo(Participant p0, Interactor.Callback<Boolean> p1) { }
    @Override
    public void setOnComponentStatusListener(LiveSessionInteractor.OnComponentStartedListener p0) { }
    @Override
    public void setPresenterToSelf(boolean grabOnIdle, Interactor.Callback<Boolean> callback) {
        answer(callback, server().setPresenter(getBinderId(), me), true, InMemoryChatService.ERROR_NOT_FOUND, "not in the meet");
    }
    @Override
    public void setPresenterTo(Participant p0, Interactor.Callback<Boolean> p1) { }
    @Override
    public void startMeet(String topic, Interactor.Callback<String> callback) {
        entered(server().startLiveMeet(topic), callback, "no user is linked");
    }
    @Override
    public void startMeet(String p0, String p1, boolean p2, Interactor.Callback<String> p3) { }
    @Override
    public void startMeet(String p0, String p1, Interactor.Callback<String> p2) { }
    @Override
    public void stopPageSharing(Interactor.Callback<Void> callback) {
        answer(callback, server().stopSharing(getBinderId(), me, false), null, InMemoryChatService.ERROR_CONFLICT, "not the presenter");
    }
    @Override
    public void stopScreenSharing(Interactor.Callback<Void> callback) {
        answer(callback, server().stopSharing(getBinderId(), me, true), null, InMemoryChatService.ERROR_CONFLICT, "not the presenter");
    }
    @Override
    public void switchToPage(String pageId, Interactor.Callback<Void> callback) {
        answer(callback, server().sharePage(getBinderId(), me, pageId), null, InMemoryChatService.ERROR_NOT_FOUND, "no such page or not the presenter");
    }
}
