/*
 * Runs a desktop-sharing session inside a live meeting: a presenter publishes its app's top window
 * through a DSEngineController engine, and an attendee joins that engine to receive monitor images
 * and mouse data. Starting is a chain of asynchronous steps: a presenter grab through the session
 * interactor, a CREATE_AND_START_DESKTOP_SHARING request, reading conference properties into a
 * config, then StartDS or JoinDS. The one startCallback is answered at the first failure or in the
 * engine sink's OnConnected. Stopping runs the other way: stopScreenShareSession may stop page
 * sharing on the server, stopScreenShareComponent releases the engine, and OnDSEngineStopped
 * answers stopCallback and the lifecycle listener. dsEngine, componentValid, sharingPage and the
 * pending callbacks are shared by all these callbacks, and init should run before start or join so
 * topActivity is known and server stop events are received.
 */
package com.belrazo.meetsdk.screenshare;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.belrazo.binder.dsjava.DSDefines;
import com.belrazo.binder.dsjava.DSEngineController;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SharingPage;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionEvents;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ScreenShareProvider;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.internal.MxActivityMonitor;
import com.belrazo.meetsdk.internal.MxComponent;
import com.belrazo.meetsdk.internal.MxLogger;
import com.belrazo.meetsdk.share.SharingPageFragment;

import java.util.List;
import java.util.UUID;

/**
 * <h1> This class contains screen-share related APIs <br></h1>
 */

public class ScreenShareProviderImpl implements DSEngineController.IDSEngineReleaseSink, MxComponent, MxScreenShareProvider {
    private static final String TAG = ScreenShareProviderImpl.class.getSimpleName();

    /**
     * Becomes true only in OnConnected, after a start or join connects, and false again in cleanup
     * and OnDSEngineStopped; quitShare, forceEndShare, pauseShare, resumeShare and both create
     * methods refuse to act while it is false.
     */
    private boolean componentValid = false;
    private Context context;

    /**
     * Selects the OnConnected branch: false publishes a Started status before completing the
     * start, while true (set by joinShare) completes at once without publishing.
     */
    private boolean isJoinShare;
    /**
     * One-shot callback set by quitShare or forceEndShare; each stop path that fires it clears it,
     * so it is answered at most once.
     */
    private ApiCallback<Void> stopCallback;
    private ScreenShareProvider.OnScreenShareEventListener screenShareListener;
    private MxScreenShareProvider.OnDataEventListener dataEventListener;

    private MxScreenShareProvider.OnLifeCycleEventListener lifeCycleListener;
    private MxScreenShareProvider.MxOnScreenShareEventListener mxScreenShareListener;
    /**
     * One-shot callback shared by start and join; a new start or join call overwrites an earlier
     * one that was not yet answered.
     */
    private ApiCallback<Void> startCallback;
    /**
     * Local copy of the published status: Started after OnConnected, Paused or Resumed only
     * through pause or resume with notifyDSServer, and Stopped after a presenter stop succeeds.
     */
    private MxScreenShareProvider.ScreenShareStatus screenShareStatus = MxScreenShareProvider.ScreenShareStatus.Stopped;
    private LiveSessionEvents liveSessionEvents;

    /**
     * Window whose decor view is captured when a presenter connects; kept current by the activity
     * monitor listener set up in init.
     */
    private Activity topActivity;

    /**
     * Presenter builds this from the server response; attendee takes it from the interactor in
     * initSharingPage; stop paths set it back to null.
     */
    private BinderPage sharingPage;
    /**
     * Id of the share that is running now, used to drop stop events that belong to a different
     * page.
     */
    private String pageItemId;
    private MxBinderSdk binderSdk;
    private LiveSessionInteractor sessionInteractor;
    /**
     * Ignore list held while no engine exists; it is handed to the engine after StartDS and then
     * dropped.
     */
    private List<String> ignoredViews;
    /**
     * Bitmap sized to the shared monitor together with the monitor it was sized for, so a size
     * change can be detected.
     */
    private MxScreenShareProvider.MonitorBitmapData monitorBitmapData;
    private DSEngineController dsEngine;


    //------------------------------ Interface --------------------------------
    public ScreenShareProviderImpl(Context context, MxBinderSdk binderSdk, LiveSessionInteractor sessionInteractor) {

        // Only stores the dependencies; nothing is subscribed and no engine is created until init
        // and a start or join.
        this.context = context;
        this.binderSdk = binderSdk;
        this.sessionInteractor = sessionInteractor;
    }

    @Override
    public boolean isComponentValid() {
        return componentValid;
    }

    @Override
    public void cleanup() {
        // Logged before sessionInteractor is set to null below, so this entry can still go to the
        // server.
        MxLogger.d(TAG, "cleanup");
        postLogToServer("cleanup");
        componentValid = false;
        dataEventListener = null;
        sharingPage = null;
        topActivity = null;
        isJoinShare = false;

        if (liveSessionEvents != null) {
            liveSessionEvents.cleanup();
            liveSessionEvents = null;
        }

        // The sink is detached first so engine callbacks no longer reach this object while the
        // engine is stopped and released.
        if (dsEngine != null) {
            dsEngine.setSink(null);
            dsEngine.stopDesktopShare();
            DSEngineController.releaseDSEngineInst(null);
            dsEngine = null;
        }

        if (ignoredViews != null) {
            ignoredViews.clear();
            ignoredViews = null;
        }

        // Once these are null, postLogToServer falls back to the local warning log.
        sessionInteractor = null;
        binderSdk = null;
    }

    @Override
    public void postLogToServer(String log) {
        // Server logging needs the interactor; without it the text goes only to the local log, so
        // logging never fails after cleanup.
        if (sessionInteractor != null) {
            sessionInteractor.postServerLog("ScreenShareProviderImpl", log);
        } else {
            MxLogger.w("ScreenShareProviderImpl", log);
        }
    }

    @Override
    public void init() {

        if (MxActivityMonitor.getInstance() != null) {
            // monitor the activity changes
            MxActivityMonitor.getInstance().setOnActivityChangeListener(new MxActivityMonitor.OnActivityChangeListener() {
                @Override
                public void onActivityChanged(boolean isAppBackground, Activity activity) {
                    MxLogger.w(TAG, "onActivityChanged isAppBackground=" + isAppBackground + " topActivity=" + activity);
                    postLogToServer("onActivityChanged isAppBackground=" + isAppBackground + " topActivity=" + activity);

                    // The field is updated even when the new activity is null, but the engine is
                    // told only when both exist, so a running capture moves to the new window.
                    topActivity = activity;
                    if (dsEngine != null && topActivity != null) {
                        dsEngine.onViewChanged(topActivity.getWindow().getDecorView());
                    }
                }

                @Override
                public void onAppStateChanged(boolean isBackground, Activity topActivity) {

                }
            });
            // Seeds the current activity, since the listener reports only later changes and
            // OnConnected needs a window to start capture.
            topActivity = MxActivityMonitor.getInstance().getTopActivity();
        }

        isJoinShare = false;
        // The guard makes repeated init calls subscribe only once; sessionInteractor must be
        // non-null here because its binder id is read.
        if (liveSessionEvents == null) {
            liveSessionEvents = new LiveSessionEvents(binderSdk, sessionInteractor.getBinderId());
            liveSessionEvents.setOnScreenShareEventCallback(new LiveSessionEvents.OnScreenShareEventListener() {
                @Override
                public void onScreenShareConfStarted() {
                    postLogToServer("ScreenShareProvider");
                }

                @Override
                public void onScreenShareConfUpdated() {
                    postLogToServer("onScreenShareConfUpdated");
                }

                @Override
                public void onScreenShareConfEnded() {
                    postLogToServer("onScreenShareConfEnded");
                    // Unlike a page stop, a conference end is not filtered by page id and always
                    // tears down the local component.
                    if (screenShareListener != null) {
                        screenShareListener.onScreenShareStopped(ScreenShareProviderImpl.this);
                    }
                    stopScreenShareComponent();
                }

                @Override
                public void onScreenShareStarted(String pageItemId) {
                    postLogToServer("onScreenShareStarted pageItemId= " + pageItemId);
                    ScreenShareProviderImpl.this.pageItemId = pageItemId;
                }

                @Override
                public void onScreenSharePaused() {
                    postLogToServer("onScreenSharePaused");
                    if (mxScreenShareListener != null) {
                        mxScreenShareListener.onScreenSharePaused(ScreenShareProviderImpl.this);
                    }
                }

                @Override
                public void onScreenShareResumed() {
                    postLogToServer("onScreenShareResumed");
                    if (mxScreenShareListener != null) {
                        mxScreenShareListener.onScreenShareResumed(ScreenShareProviderImpl.this);
                    }
                }

                @Override
                public void onScreenShareStopped(String pageItemId) {
                    MxLogger.d(TAG, "onScreenShareStopped pageItemId=" + pageItemId);
                    postLogToServer("onScreenShareStopped pageItemId=" + pageItemId);
                    // TextUtils.equals counts two nulls as equal. Example: recorded id "p1" and
                    // event id "p2" gives a mismatch and the event is ignored; recorded null and
                    // event null passes.
                    if (!TextUtils.equals(ScreenShareProviderImpl.this.pageItemId, pageItemId)) {
                        MxLogger.d(TAG, "onScreenShareStopped current pageItemId is " + ScreenShareProviderImpl.this.pageItemId + "! just ignore it!");
                        postLogToServer("onScreenShareStopped current pageItemId is " + ScreenShareProviderImpl.this.pageItemId + "! just ignore it!");
                        return;
                    }
                    // Cleared before notifying so a repeated stop event for the same page is
                    // ignored.
                    ScreenShareProviderImpl.this.pageItemId = null;
                    if (sessionInteractor != null && screenShareListener != null) {
                        screenShareListener.onScreenShareStopped(ScreenShareProviderImpl.this);
                    }

                    stopScreenShareComponent();
                }
            });
            liveSessionEvents.subscribeEvents();
        }
    }

    public void startScreenShare(ScreenShareProvider.OnScreenShareEventListener l, ApiCallback<Void> result) {
        postLogToServer("startScreenShare listener=" + l);
        this.screenShareListener = l;
        this.startCallback = result;

        // A running share reported by the binder property fails the start at once with error 514;
        // no presenter grab or request is made.
        if (isShareInProgress()) {
            if (startCallback != null) {
                startCallback.onFailed(SessionErrorImp.getError(514));
                startCallback = null;
            }
            String logInfo = "Start screen share failed because another screen share already in progress!";
            postLogToServer(logInfo);
            MxLogger.e(TAG, logInfo);
        } else {
            startShare();
        }
    }

    public void joinScreenShare(ScreenShareProvider.OnScreenShareEventListener l, ApiCallback<Void> result) {
        postLogToServer("joinScreenShare listener=" + l);
        this.screenShareListener = l;
        this.startCallback = result;

        // Joining is the reverse case: without a running share it fails with error 515 before any
        // engine work.
        if (!isShareInProgress()) {
            if (startCallback != null) {
                startCallback.onFailed(SessionErrorImp.getError(515));
                startCallback = null;
            }
            String logInfo = "Join screen share failed because of no screen share in progress!";
            MxLogger.e(TAG, logInfo);
            postLogToServer(logInfo);
        } else {
            //Going to join the screen share
            joinShare();
        }
    }

    private void startShare()
    {
        postLogToServer("startShare");
        // Start sharing
        isJoinShare = false;

        // Passing true lets the presenter grab go ahead only when the role is idle; an
        // already-presenter caller skips the grab and continues synchronously.
        forceToBePresenter(true, new Interactor.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean response) {
                onStartShareChecked(response);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // A failed grab answers the start with error 516; nothing else is touched, so no
                // engine or page exists yet.
                if (startCallback != null) {
                    startCallback.onFailed(SessionErrorImp.getError(516));
                    startCallback = null;
                }
                MxLogger.e(TAG, "startShare onError errorCode=" + errorCode + " message=" + errorMessage);
            }

            public void onStartShareChecked(Boolean response) {
                // Checked again because the grab is asynchronous and another participant may have
                // started sharing in the meantime.
                if (!isShareInProgress()) {
                    createAndStartDesktopSharing();
                } else {
                    if (startCallback != null) {
                        startCallback.onFailed(SessionErrorImp.getError(514));
                        startCallback = null;
                    }
                    MxLogger.w(TAG, "startShare, Sharing already started");
                }
            }
        });
    }

    private void createAndStartDesktopSharing() {
        MxLogger.w(TAG, "createAndSwitchPage");
        postLogToServer("createAndSwitchPage");

        JsonRequest request = new JsonRequest("CREATE_AND_START_DESKTOP_SHARING");
        // Each request gets a fresh random id; the response listener is tied to this call and does
        // not compare ids.
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sessionInteractor.getBinderId());
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // On success only the returned page_id and the binder id are set on the new page
                // before the conference starts.
                if (response.isRequestSuccess()) {
                    sharingPage = new BinderPage();
                    sharingPage.setObjectId(sessionInteractor.getBinderId());
                    sharingPage.setId(response.getDatas().stringValueWithKey("page_id"));
                    startConferenceForPage();
                } else {
                    if (startCallback != null) {
                        // The failing response text is passed into error 517 so the caller can see
                        // what the server returned.
                        startCallback.onFailed(SessionErrorImp.getError(517, response.toString()));
                        startCallback = null;
                    }
                    String logInfo = "createAndSwitchPage failed to start DesktopShare response=" + response;
                    postLogToServer(logInfo);
                }

            }
        });
    }

    private void joinShare() {
        MxLogger.w(TAG, "joinShare");

        // Set before connecting so OnConnected completes the join without publishing a Started
        // status.
        isJoinShare = true;

        // Fails with error 513 when the interactor has no sharing page to join.
        if (!initSharingPage()) {
            if (startCallback != null) {
                startCallback.onFailed(SessionErrorImp.getError(513, "There isn't sharing page!"));
                startCallback = null;
            }
            MxLogger.e(TAG, "joinShare fail to init attendee View");
        } else {
            startConferenceForPage();
        }
    }

    @Override
    public void quitShare(ApiCallback<Void> result) {
        MxLogger.w(TAG, "stopShare result=" + result);
        postLogToServer("quitShare");

        // An invalid component answers with error 260 at once and leaves stopCallback unchanged.
        if (!componentValid) {
            if (result != null) {
                result.onFailed(SessionErrorImp.getError(260));
            }
        } else {
            // Stored so whichever stop step finishes last can complete it.
            stopCallback = result;
            stopScreenShareSession();
        }
    }

    @Override
    public void forceEndShare(final ApiCallback<Void> callback) {
        MxLogger.d(TAG, "forceEndShare mComponentValid=" + componentValid);
        //Only presenter can unlock screen share, attendee should leave the live session if it need to do that.
        postLogToServer("forceEndShare");
        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
        } else {
            stopCallback = callback;
            // Passing false asks to take the presenter role even when it is not idle, since only a
            // presenter can end the share for everyone.
            forceToBePresenter(false, new Interactor.Callback<Boolean>() {
                @Override
                public void onCompleted(Boolean response) {
                    forceEndCompleted(response);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // The grab failure goes straight to the given callback; stopCallback keeps the
                    // same object and stays set.
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(516));
                    }
                }

                private void forceEndCompleted(Boolean response) {
                    stopScreenShareSession();
                }
            });
            // Cleared right after the grab request is issued, before its callback runs.
            sharingPage = null;
        }
    }

    @Override
    public Fragment createScreenShareFragment() {
        postLogToServer("createScreenShareFragment mComponentValid = " + componentValid);
        if (!componentValid) {
            MxLogger.e(TAG, "Component invalid return null fragment!");
            return null;
        }
        SharingPageFragment screenShareFragment = new SharingPageFragment();
        screenShareFragment.setIsFileShare(false);
        // The fragment is built from the interactor's current sharing page, not from
        // this.sharingPage; with no page it is still returned, only without object and page ids.
        BinderPage sharingPage = sessionInteractor.getSharingPage();
        if (sharingPage != null) {
            screenShareFragment.setObjectId(sharingPage.getObjectId());
            screenShareFragment.setSharingPageId(sharingPage.getId());
        } else {
            MxLogger.e(TAG, "createScreenShareFragment sharing Page is null!");
            postLogToServer("createScreenShareFragment sharing Page is null!");
        }

        return screenShareFragment;
    }

    @Override
    public ViewGroup createScreenShareView(Context context) {
        if (!componentValid) {
            return null;
        }
        ScreenShareContainerView ssView = new ScreenShareContainerView(context);
        // The view becomes the data listener before restoring, so the restored view receives later
        // monitor and mouse callbacks.
        setDataEventListener(ssView);
        ssView.restoreScreenShareView();
        return ssView;
    }


    @Override
    public void setIgnoreViews(List<String> ignoreViews) {
        postLogToServer("setIgnoreViews views = " + ignoreViews);
        // With an engine the list is applied now and any pending copy is dropped; otherwise it is
        // kept until startScreenShareConference applies it after StartDS.
        if (dsEngine != null) {
            dsEngine.setIgnoredViews(ignoreViews);
            ignoredViews = null;
        } else {
            ignoredViews = ignoreViews;
        }
    }

    @Override
    public void pauseShare(boolean notifyDSServer, ApiCallback<Void> callback) {
        MxLogger.w(TAG, "pauseShare callback=" + callback);
        postLogToServer("pauseShare mComponentValid=" + componentValid);

        // Checks run in order: invalid component (260), not presenter (516), no engine (261); only
        // the last branch pauses capture.
        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
        } else if (!sessionInteractor.isPresenter()) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(516));
            }
        } else if (dsEngine != null) {
            dsEngine.pauseCapture();
            if (callback != null) {
                // The caller is completed as soon as local capture pauses, before any server
                // status update.
                callback.onCompleted(null);
            }
            // Example: status Started with notifyDSServer true moves to Paused and publishes it;
            // status Paused or Stopped, or notifyDSServer false, leaves the server untouched.
            if (notifyDSServer && (ScreenShareStatus.Started == screenShareStatus || ScreenShareStatus.Resumed == screenShareStatus)) {
                screenShareStatus = ScreenShareStatus.Paused;
                sessionInteractor.setDesktopShareStatus(ScreenShareStatus.Paused, null);
            }
        } else {
            postLogToServer(SessionErrorImp.getError(261).toString());
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(261));
            }
        }
    }

    @Override
    public void resumeShare(boolean notifyDSServer, ApiCallback<Void> callback) {
        MxLogger.w(TAG, "resumeShare callback=" + callback);
        postLogToServer("resumeShare mComponentValid=" + componentValid);

        if (!componentValid) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
        } else if (!sessionInteractor.isPresenter()) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(516));
            }
        } else if (dsEngine != null) {
            dsEngine.resumeCapture();
            if (callback != null) {
                callback.onCompleted(null);
            }
            // Only a Paused status is moved to Resumed, so resuming twice publishes once.
            if (notifyDSServer && ScreenShareStatus.Paused == screenShareStatus) {
                screenShareStatus = ScreenShareStatus.Resumed;
                sessionInteractor.setDesktopShareStatus(ScreenShareStatus.Resumed, null);
            }
        } else {
            postLogToServer(SessionErrorImp.getError(261).toString());
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(261));
            }
        }
    }

    public ScreenShareStatus getScreenShareStatus() {
        return screenShareStatus;
    }


    //-------------------------------- Inner functions for ScreenShare --------------------------------

    @Override
    public void setScreenShareEventListener(MxScreenShareProvider.MxOnScreenShareEventListener l) {
        // This listener receives pause and resume events from the session event subscription.
        mxScreenShareListener = l;
    }

    @Override
    public void setDataEventListener(MxScreenShareProvider.OnDataEventListener l) {
        // The sink callbacks read dataEventListener each time they fire, so the new listener takes
        // effect on the next callback; the refresh is requested only when an engine exists.
        dataEventListener = l;
        if (dsEngine != null) {
            dsEngine.refreshSharingInfo();
        }
    }

    private void stopScreenShareSession() {
        MxLogger.w(TAG, "stopScreenShareSession()");
        //Step1. Close Core
        if (dsEngine == null) {
            MxLogger.e(TAG, "stopScreenShareSession(), mDSModel is null");
            postLogToServer("stopScreenShareSession mDSModel is already null!");

            if (lifeCycleListener != null) {
                lifeCycleListener.onScreenShareStopped();
                lifeCycleListener = null;
            }

            if (stopCallback != null) {
                stopCallback.onCompleted(null);
                stopCallback = null;
            }
        } else if (isScreenSharePageCreated()) {
            //Presenter or Attendee to leave then presenter stop these scrnShr
            if (sessionInteractor.isPresenter()) {
                // A presenter with a screen-share page first stops sharing on the server; the
                // local component is released only after that call succeeds.
                postLogToServer("stopScreenShareSession there is ScreenShare Page,need deletePage for presenter");
                sessionInteractor.stopScreenSharing(new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        stopSharingCompleted(response);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        postLogToServer("stopScreenShareSession fail to stopPageSharing errorCode=" + errorCode + " message=" + errorMessage);
                        // On a server failure the engine is left running and only the stop caller
                        // is told, with error 1.
                        if (stopCallback != null) {
                            stopCallback.onFailed(SessionErrorImp.getError(1, "Delete screen share page or broadcast screen share stopping status failed!"));
                            stopCallback = null;
                        }
                    }

                    private void stopSharingCompleted(Void response) {
                        postLogToServer("Stop screen sharing successfully");
                        // Status becomes Stopped only on this successful presenter path.
                        sharingPage = null;
                        screenShareStatus = ScreenShareStatus.Stopped;
                        stopScreenShareComponent();
                    }
                });
            } else {
                MxLogger.w(TAG, "stopScreenShareSession(), called by Attendee");
                // An attendee does not touch the server page and only releases its own engine.
                postLogToServer("stopScreenShareSession for attendee, just stop ScreenShare Core");
                stopScreenShareComponent();
            }
        } else {
            // With no screen-share page there is no server state to undo, so only the engine is
            // released.
            postLogToServer("stopScreenShareSession no ScreenShare Page, just stop ScreenShare Core");
            if (dsEngine != null) {
                MxLogger.w(TAG, "stopScreenShareSession(), called by Presenter");
                stopScreenShareComponent();
            }
        }
    }

    public boolean isScreenSharePageCreated() {
        // False when the interactor has no sharing page; otherwise the page's own isScreenShare
        // flag decides.
        return sessionInteractor.getSharingPage() == null ? false : sessionInteractor.getSharingPage().isScreenShare();
    }


    protected void stopScreenShareComponent() {
        MxLogger.d(TAG, "stopScreenShareComponent()");
        postLogToServer("stopScreenShareComponent mDSModel=" + dsEngine);

        // Same one-shot answers as in stopScreenShareSession, for when the engine was already
        // released.
        if (dsEngine == null) {
            if (lifeCycleListener != null) {
                lifeCycleListener.onScreenShareStopped();
                lifeCycleListener = null;
            }

            if (stopCallback != null) {
                stopCallback.onCompleted(null);
                stopCallback = null;
            }
        } else {
            // This object is passed as the release sink. A true result runs OnDSEngineStopped
            // here; a false result only logs, and the fields below are cleared either way.
            if (!DSEngineController.releaseDSEngineInst(this)) {
                MxLogger.w(TAG, "stopScreenShareComponent(), failed to release DS engine");
                postLogToServer("stopScreenShareComponent failed to release ScreenShare Engine");
            } else {
                // Runs while dsEngine is still set, so releaseAttendeeBitmap inside it can still
                // free the bitmap.
                OnDSEngineStopped();
            }
            MxLogger.w(TAG, "stopScreenShareComponent() end");
            dsEngine = null;
            sharingPage = null;
        }
    }

    private boolean isShareInProgress() {
        // Read from the binder's property store under the session binder id, so it reflects the
        // server-side share state rather than local fields.
        boolean isShareInProgress = binderSdk.getPropertyBoolValue(sessionInteractor.getBinderId(), "", "desktop_share_is_in_progress");

        return isShareInProgress;
    }

    /**
     * Start conference (Present and attendee)
     */
    private void startConferenceForPage() {
        // 80 is the screen share page type
        if (sharingPage.getType() == 80) {
            // The presenter always starts a conference; an attendee joins only while the binder
            // reports a share in progress.
            if (sessionInteractor.isPresenter()) {
                startScreenShareConference();
            } else {
                // if page has ScreenShare Page, need join for attendee.
                if (isShareInProgress()) {
                    joinScreenShareConference();
                }
            }
        }
    }

    private void startScreenShareConference() {
        postLogToServer("startScreenShareConference");
        // 1. init DS model
        // 2.1 presenter joins conference
        if (initDSModel()) {
            // The config is built from binder properties; the empty checks below catch properties
            // the server has not filled in yet.
            DSDefines.MX_DESKTOPSHARINGCONFIG dsConfInfo = buildDsConfig(null);
            // Example: an empty server IP makes ServerAddr empty in buildDsConfig, so the start
            // fails here with error 513 before StartDS.
            if (TextUtils.isEmpty(dsConfInfo.ServerAddr) || TextUtils.isEmpty(dsConfInfo.DSId)
                    || TextUtils.isEmpty(dsConfInfo.Token) || dsConfInfo.Port == 0
                    ) {
                MxLogger.e(TAG, "DS conference info is invalid!");

                if (startCallback != null) {
                    startCallback.onFailed(SessionErrorImp.getError(513));
                    startCallback = null;
                }
            } else {
                dsEngine.StartDS(dsConfInfo, null);
                // Calling setIgnoreViews now reaches the engine branch, which applies the list and
                // clears the pending copy.
                if (ignoredViews != null) {
                    setIgnoreViews(ignoredViews);
                }
            }
        }
    }

    private void joinScreenShareConference() {
        postLogToServer("joinScreenShareConference");
        // 2.2 attendee joins conference
        if (initDSModel()) {
            DSDefines.MX_DESKTOPSHARINGCONFIG dsConfInfo = buildDsConfig(null);
            if (TextUtils.isEmpty(dsConfInfo.ServerAddr) || TextUtils.isEmpty(dsConfInfo.DSId)
                    || TextUtils.isEmpty(dsConfInfo.Token) || dsConfInfo.Port == 0
                    ) {
                MxLogger.e(TAG, "DS conference info is invalid!");

                if (startCallback != null) {
                    startCallback.onFailed(SessionErrorImp.getError(513));
                    startCallback = null;
                }
            } else {
                // Join uses the same validated config; the attendee's role reaches the engine
                // through IsPresenter.
                dsEngine.JoinDS(dsConfInfo, null);
            }
        }
    }

    private DSDefines.MX_DESKTOPSHARINGCONFIG buildDsConfig(SharingPage page) {
        DSDefines.MX_DESKTOPSHARINGCONFIG dsConfInfo = new DSDefines.MX_DESKTOPSHARINGCONFIG();
        String confToken = binderSdk.getPropertyStringValue(sessionInteractor.getBinderId(), "", "desktop_share_conf_token");
        String serverIp = binderSdk.getPropertyStringValue(sessionInteractor.getBinderId(), "", "desktop_share_conf_ip");
        String dsConfId = binderSdk.getPropertyStringValue(sessionInteractor.getBinderId(), "", "desktop_share_conf_id");
        // The stored port is a long and is narrowed to int here.
        dsConfInfo.Port = (int) binderSdk.getPropertyLongValue(sessionInteractor.getBinderId(), "", "desktop_share_conf_port");
        dsConfInfo.DSId = binderSdk.getPropertyStringValue(sessionInteractor.getBinderId(), "", "desktop_share_id");
        dsConfInfo.ServerAddr = TextUtils.isEmpty(serverIp) ? "" : String.format("wss://%s:%d/ds", serverIp, dsConfInfo.Port);
        dsConfInfo.IsPresenter = sessionInteractor.isPresenter();
        // Example: conf id c1 and token t9 give "MDS c1:t9"; if either is empty the token is empty
        // and the start is rejected.
        dsConfInfo.Token = (TextUtils.isEmpty(dsConfId) || TextUtils.isEmpty(confToken)) ? "" : "MDS " + dsConfId + ":" + confToken;
        // getMyRoster must return a roster here, or building the config throws.
        dsConfInfo.RosterId = "sessionid=" + sessionInteractor.getMyRoster().getParticipantId();

        return dsConfInfo;
    }

    //-------------------------------- DS Model --------------------------------
    private boolean initDSModel() {
        // Only a new engine gets the sink, so an engine that already exists keeps its earlier
        // sink.
        if (dsEngine == null) {
            dsEngine = DSEngineController.getDSEngineInst();
            if (dsEngine != null) {
                dsEngine.setSink(new DSEngineController.IDSProviderSink() {
                    @Override
                    public void OnMointorShared(DSDefines.MX_MONITOR monitor, int[] pMonitorBuf) {
                        postLogToServer("OnMointorShared monitor= " + monitor);
                        // The bitmap is sized before the listener is told, so the listener can
                        // call getMonitorBitmap.
                        updateMonitorBitmap(monitor);
                        if (dataEventListener != null) {
                            dataEventListener.onMonitorShared(toMonitor(monitor), pMonitorBuf);
                        }
                    }

                    @Override
                    public void OnMonitorUnshared(DSDefines.MX_MONITOR monitor) {
                        postLogToServer("OnMonitorUnshared monitor= " + monitor);
                        if (dataEventListener != null) {
                            dataEventListener.onMonitorUnShared(toMonitor(monitor));
                        }
                    }

                    @Override
                    public void OnMointorUpdatedWithBuf(DSDefines.MX_MONITOR monitor, Rect rcUpdated, int[] pMonitorBuf) {
                        // init it if it failed to init in OnMointorShared
                        if (monitorBitmapData == null) {
                            postLogToServer("OnMointorUpdatedWithBuf mMonBmpData= " + String.valueOf(monitorBitmapData) + "rcUpdated=" + rcUpdated);
                            updateMonitorBitmap(monitor);
                        }
                        if (dataEventListener != null) {
                            dataEventListener.onMonitorUpdated(toMonitor(monitor), rcUpdated, pMonitorBuf);
                        }
                    }

                    @Override
                    public void OnMouseUpdate(DSDefines.MX_MOUSEINFO mouseInfo) {
                        // A null mouseInfo is dropped here; toCursorInfo expects its cursorInfo to
                        // be non-null.
                        if (dataEventListener != null && mouseInfo != null) {
                            dataEventListener.onMouseUpdate(toMouseInfo(mouseInfo));
                        }
                    }

                    private MxScreenShareProvider.MouseInfo toMouseInfo(DSDefines.MX_MOUSEINFO mouseInfo) {
                        MxScreenShareProvider.MouseInfo mInfo = new MxScreenShareProvider.MouseInfo();
                        mInfo.mousePos = mouseInfo.mousePoint;
                        mInfo.monitorId = mouseInfo.monitorId;
                        mInfo.cursor = toCursorInfo(mouseInfo.cursorInfo);
                        return mInfo;
                    }

                    private MxScreenShareProvider.CursorInfo toCursorInfo(DSDefines.MX_CURSORINFO cur) {
                        MxScreenShareProvider.CursorInfo cursorInfo = new MxScreenShareProvider.CursorInfo();
                        // Fields are assigned one to one; size comes from szSize as cx and cy.
                        cursorInfo.arrDataBits = cur.pDataBits;
                        cursorInfo.cx = cur.szSize.cx;
                        cursorInfo.cy = cur.szSize.cy;
                        cursorInfo.nDataSize = cur.nDataSize;
                        cursorInfo.nDataType = cur.nDataType;
                        cursorInfo.ptHotspot = cur.ptHotSpot;

                        return cursorInfo;
                    }

                    @Override
                    public void OnDisconnected() {
                        MxLogger.w(TAG, "OnDisconnected mLiveSessionInteractor=" + String.valueOf(sessionInteractor));
                        postLogToServer("OnDisconnected mLiveSessionInteractor=" + String.valueOf(sessionInteractor));
                        // Returns early after cleanup or after the engine was released, so no stop
                        // is reported twice.
                        if (sessionInteractor == null || dsEngine == null) {
                            return;
                        }

                        if (sessionInteractor.isPresenter()) {
                            releaseAttendeeBitmap();
                        }

                        if (screenShareListener != null) {
                            screenShareListener.onScreenShareStopped(ScreenShareProviderImpl.this);
                        }

                        // Like every stop path here, the lifecycle listener is fired once and then
                        // cleared.
                        if (lifeCycleListener != null) {
                            lifeCycleListener.onScreenShareStopped();
                            lifeCycleListener = null;
                        }
                    }

                    @Override
                    public void OnConnected() {
                        postLogToServer("OnConnected mIsJoinShare=" + isJoinShare + " mTopActivity=" + String.valueOf(topActivity));
                        // A presenter publishes Started and waits for it before marking the
                        // component valid; an attendee is valid as soon as it connects.
                        if (!isJoinShare) {
                            MxLogger.d(TAG, "OnConnected, setDesktopShare Status Started");
                            sessionInteractor.setDesktopShareStatus(ScreenShareStatus.Started, new Interactor.Callback<Void>() {
                                @Override
                                public void onCompleted(Void response) {
                                    setStartedCompleted(response);
                                }

                                private void setStartedCompleted(Void response) {
                                    postLogToServer("OnConnected setDesktopShareStatus onCompleted");
                                    screenShareStatus = ScreenShareStatus.Started;
                                    // Set only after the server accepts the status, so the control
                                    // methods stay disabled until then.
                                    componentValid = true;
                                    // start to capture
                                    if (topActivity != null) {
                                        // Without a top activity the connection still completes,
                                        // but no capture is started.
                                        dsEngine.startCapture(topActivity.getWindow().getDecorView());
                                    }

                                    if (startCallback != null) {
                                        startCallback.onCompleted(null);
                                        startCallback = null;
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    postLogToServer("OnConnected errorCode =" + errorCode + " message=" + errorMessage);
                                    if (startCallback != null) {
                                        // A failure to publish status fails the start with error
                                        // 1, and componentValid stays false.
                                        startCallback.onFailed(SessionErrorImp.getError(1, "Publish screen share status failed!"));
                                        startCallback = null;
                                    }
                                }
                            });
                        } else {
                            componentValid = true;
                            if (startCallback != null) {
                                startCallback.onCompleted(null);
                                startCallback = null;
                            }
                        }
                    }

                    @Override
                    public void OnProxyFailed() {
                        MxLogger.e(TAG, "OnProxyFailed need set proxy");
                        postLogToServer("OnProxyFailed mStartSharingCallback=" + String.valueOf(startCallback));
                        // A proxy failure answers the pending start with error 3; no stop listener
                        // is fired.
                        if (startCallback != null) {
                            startCallback.onFailed(SessionErrorImp.getError(3));
                            startCallback = null;
                        }
                    }

                    @Override
                    public void onDSStopped() {
                        MxLogger.e(TAG, "onDSStopped");
                        postLogToServer("onDSStopped");
                    }
                });
            }
        }

        // True only when an engine exists and is not yet initialized; if getDSEngineInst returns
        // null or an initialized engine, the caller skips StartDS or JoinDS.
        if (dsEngine == null || dsEngine.isInited()) {
            MxLogger.w(TAG, "checkToInitDSModel");
            return false;
        }

        return true;
    }

    //-------------------------------- @see IDSEngineReleaseSink --------------------------------
    @Override
    public void OnDSEngineStopped() {
        // Runs from stopScreenShareComponent after a successful release and through the release
        // sink interface.
        MxLogger.w(TAG, "OnDSEngineStopped() mLiveSessionInteractor=" + sessionInteractor);
        postLogToServer("OnDSEngineStopped on ScreenShare Core Stopped mComponentValid=" + componentValid);
        // Cleared before notifying, so listeners that call back in see the component as invalid.
        componentValid = false;
        if (sessionInteractor != null) {
            if (sessionInteractor.isPresenter()) {
                MxLogger.d(TAG, "OnDSEngineStopped(), it is presenter");
                // if page still connected, switch to NormalPage
                sessionInteractor.stopPageSharing(null);
            } else {
                releaseAttendeeBitmap();
            }

            if (lifeCycleListener != null) {
                lifeCycleListener.onScreenShareStopped();
                lifeCycleListener = null;
            }

            // stopCallback is completed only when sessionInteractor is still set; after cleanup
            // this method does nothing but log.
            if (stopCallback != null) {
                stopCallback.onCompleted(null);
                stopCallback = null;
            }

            MxLogger.w(TAG, "OnDSEngineStopped() end");
        }
    }
    //-------------------------------- Extenal interface func --------------------------------
    @Override
    public void refreshSharingInfo() {
        postLogToServer("refreshSharingInfo mDSModel= " + dsEngine);
        // Only an initialized engine is asked; otherwise the call is a no-op apart from the log.
        if (dsEngine != null && dsEngine.isInited()) {
            dsEngine.refreshSharingInfo();
        }
    }

    @Override
    public Bitmap getMonitorBitmap() {
        // Null until updateMonitorBitmap has run, and the bitmap itself is null after a release or
        // a failed allocation.
        if (monitorBitmapData == null) {
            MxLogger.e(TAG, "getMonitorBitmap mMonBmpData is null!");
            return null;
        }
        return monitorBitmapData.bmp;
    }

    @Override
    public void setOnLifeCycleEventListener(MxScreenShareProvider.OnLifeCycleEventListener l) {
        // Fired once by the next stop path and then cleared, so it must be set again for each
        // session.
        lifeCycleListener = l;
    }

    private MxScreenShareProvider.Monitor toMonitor(DSDefines.MX_MONITOR mx_monitor) {
        MxScreenShareProvider.Monitor oMonitor = new MxScreenShareProvider.Monitor();

        // Builds a new public Monitor from the engine monitor's fields; the same rectangle object
        // is assigned to rcMonitor.
        oMonitor.id = mx_monitor.MonitorId;
        oMonitor.name = mx_monitor.MonitorName;
        oMonitor.rcMonitor = mx_monitor.rcMonitor;
        oMonitor.bitPixel = mx_monitor.bitsPixel;
        oMonitor.deviceId = mx_monitor.DeviceId;
        oMonitor.deviceName = mx_monitor.DeviceName;
        return oMonitor;
    }

    //-------------------------------- Attendee view operations --------------------------------
    private boolean initSharingPage() {
        // Overwrites sharingPage with the interactor's page, so a join always uses the server's
        // current page.
        sharingPage = sessionInteractor.getSharingPage();
        if (sharingPage == null) {
            MxLogger.e(TAG, "initAttendeeView there isn't sharing page!");
            return false;
        } else {
            // pageItemId is taken from the page so later stop events for this page are matched.
            if (!TextUtils.equals(pageItemId, sharingPage.getId())) {
                pageItemId = sharingPage.getId();
            }
        }
        return true;
    }

    private void updateMonitorBitmap(DSDefines.MX_MONITOR mon) {
        MxScreenShareProvider.Monitor newMon = toMonitor(mon);
        if (monitorBitmapData == null) {
            monitorBitmapData = new MxScreenShareProvider.MonitorBitmapData();
        }

        // A missing previous monitor counts as a size change, so the first call always allocates.
        boolean isSizeChanged = !isSameMonitorSize(monitorBitmapData.mon, newMon);
        if (monitorBitmapData.bmp != null) {
            // A recycled bitmap is only dropped here; the new one is made on the next call, such
            // as the next update buffer.
            if (monitorBitmapData.bmp.isRecycled()) {
                monitorBitmapData.bmp = null;
                System.gc();
                return;
            }
            // Same width and height keeps the existing bitmap and avoids a new allocation.
            if (!isSizeChanged) {
                return;
            }
            monitorBitmapData.bmp.recycle();
            System.gc();

            // If recycling did not take effect, no second bitmap is created.
            if (!monitorBitmapData.bmp.isRecycled()) {
                return;
            }
        }

        android.graphics.Rect rcMon = mon.rcMonitor;
        // Zero width or height cannot back a bitmap, so the data keeps its old monitor and no
        // bitmap.
        if (rcMon == null || rcMon.width() == 0 || rcMon.height() == 0) {
            return;
        }

        monitorBitmapData.mon = toMonitor(mon);
        try {
            // ARGB_8888 uses 4 bytes per pixel; example: a 1920 by 1080 monitor needs about 8.3
            // MB.
            monitorBitmapData.bmp = Bitmap.createBitmap(rcMon.width(), rcMon.height(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            // Fatal Error
            System.gc();
            // On allocation failure bmp stays null and the next update buffer tries again.
            postLogToServer("initSSAttendeeBitmap createBitmap out of memory");
        }
    }

    private void releaseAttendeeBitmap() {
        postLogToServer("tryReleaseSSAttendeeBitmap");
        // Nothing is freed once dsEngine is null, so callers must run this before the engine field
        // is cleared.
        if (monitorBitmapData != null && dsEngine != null) {
            // When bmp is already null only the monitor is cleared; a recycled bmp is dropped but
            // its monitor is kept.
            if (monitorBitmapData.bmp == null) {
                monitorBitmapData.mon = null;
            } else {
                if (monitorBitmapData.bmp.isRecycled()) {
                    monitorBitmapData.bmp = null;
                } else {
                    monitorBitmapData.bmp.recycle();
                    monitorBitmapData.bmp = null;
                    monitorBitmapData.mon = null;
                    System.gc();
                }
            }
        }
    }

    private boolean isSameMonitorSize(MxScreenShareProvider.Monitor mon1, MxScreenShareProvider.Monitor mon2) {
        // Null compares as different, which forces a new allocation on the first monitor.
        if (mon1 == null || mon2 == null) {
            return false;
        } else if (mon1.rcMonitor.width() == mon2.rcMonitor.width() &&
                mon1.rcMonitor.height() == mon2.rcMonitor.height()) {
            return true;
        } else {
            return false;
        }
    }

    private void forceToBePresenter(boolean grabOnIdle, final Interactor.Callback<Boolean> callback) {
        postLogToServer("forceToBePresenter");
        // A non-presenter asks the interactor for the role; the grab result is delivered through
        // the same callback.
        if (!sessionInteractor.isPresenter()) {
            sessionInteractor.setPresenterToSelf(grabOnIdle, callback);
        } else {
            // Already presenter: completes synchronously with true, so callers run their next step
            // in the same call stack.
            callback.onCompleted(true);
        }
    }

    @Override
    public void onSessionReconnecting() {
        // Reconnect events are only logged; the engine and callbacks are left as they are.
        postLogToServer("onSessionReconnecting");
    }

    @Override
    public void onSessionReconnected() {
        postLogToServer("onSessionReconnected");
    }

    @Override
    public void onSessionReconnectingTimeout() {
        postLogToServer("onSessionReconnectingTimeout");
    }
}
