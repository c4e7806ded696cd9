/*
 * Stand-in for com.belrazo.meetsdk.internal.MxSessionProvider
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.meetsdk.internal;

import android.graphics.Bitmap;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import java.util.List;
import java.util.Map;

/**
 * Declares the session calls as bare signatures, so only the enum and MxSessionConfig carry
 * behaviour: MxRecordingStatus maps an int by ordinal, so 2 gives PAUSED while -1 or 4 falls back
 * to STOPPED, and the MxSessionConfig copy constructor ignores its SessionConfig argument, leaving
 * every field null or false.
 */
public interface MxSessionProvider {
    void IsSameUser(SessionRoster p0, SessionRoster p1, Interactor.Callback<Void> p2);
    void cleanup();
    void fetchMeetRecordingPublicViewUrl(OnRequestPublicViewUrlCallback p0);
    List<EntityBase> getAllPages();
    BinderObject getBinderObject();
    LiveSessionInteractor getLiveSessionInteractor();
    Bitmap getMonitorBitmap();
    MxSessionProvider.MxRecordingStatus getMxRecordingStatus();
    SessionRoster getPresenter();
    BinderPage getSharingPage();
    UserBinder getUserBinder();
    boolean hasFilesToSave();
    void inviteToMeet(List<String> p0, List<String> p1, List<String> p2, List<String> p3, Map<String,List<String>> p4, String p5, ApiCallback<Void> p6);
    boolean isAttendee();
    boolean isFilePresenting();
    boolean isFlexible();
    boolean isHost();
    boolean isOtherVideoStarted();
    boolean isPresenter();
    boolean isScreenSharing();
    void joinSession(MxSessionProvider.MxSessionConfig p0, ApiCallback<String> p1, MxSession.OnSessionEventListener p2);
    void joinSession(MxSessionProvider.SessionConfig p0, ApiCallback<String> p1, MxSession.OnSessionEventListener p2);
    void postServerLog(String p0, String p1);
    void reclaimHost(ApiCallback<Void> p0);
    void setHostTo(Participant p0);
    void setMxSessionEventListener(MxSessionProvider.MxSessionEventListener p0);
    void setOnLifeCycleEventListener(MxSessionProvider.OnLifeCycleEventListener p0);
    void setOnRosterRoleChangedListener(MxSessionProvider.OnRosterRoleChangedListener p0);
    void setPresenterTo(Participant p0);
    void setSessionValid(boolean p0);
    public enum MxRecordingStatus {
        STOPPED, STARTED, PAUSED, RESUMED;
        public int value() { return ordinal(); }
        public static MxSessionProvider.MxRecordingStatus valueOf(int p0) { return p0 >= 0 && p0 < values().length ? values()[p0] : values()[0]; }
    }
    public static class MxSessionConfig {
        public MxSessionConfig() { }
        public MxSessionConfig(MxSessionProvider.SessionConfig p0) { }
        public boolean autoRecordEnabled;
        public String meetBinderId;
        public String originalBinderId;
        public String sessionId;
        public String topic;
        public String username;
    }
    public interface MxSessionEventListener {
        void onSessionExpired(MxSession p0);
        void onSessionTimeElapsed(MxSession p0, long p1);
        void onSessionUpToDate(MxSession p0);
    }
    public interface OnLifeCycleEventListener {
        void onSessionEnded();
    }
    public interface OnRosterRoleChangedListener {
        void onHostChanged();
        void onPresenterChanged();
    }
    public static class SessionConfig {
    }
}
