/*
 * Stand-in for com.belrazo.meetsdk.internal.MxSessionManager
 * of the Belrazo chat SDK (no registry here serves the SDK): makes src/main's
 * MxSessionCoreImpl for a meet and joins it (starts one when the config names no session); a
 * session that ends is cleaned up. Only the members that the SDK parts in src/main use
 * (LiveMeetManager, MxSessionCoreImpl); the engine's threads are not rebuilt, so no thread is
 * asserted.
 */
package com.belrazo.meetsdk.internal;

import android.app.Application;
import android.os.Looper;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.SessionError;

public class MxSessionManager {
    public static void assertNonMainThread() { }
    public static MxSessionManager getInstance() { return INSTANCE; }
    public static boolean isInMainThread() { return Looper.myLooper() == Looper.getMainLooper(); }
    public void joinSessionAsAnonymousForApp(Application p0, MxBinderSdk p1, MxSessionProvider.MxSessionConfig p2, MxSession.OnSessionEventListener p3, ApiCallback<MxSession> p4) { }

    public void joinSessionWithAccountForApp(Application app, MxBinderSdk sdk, MxSessionProvider.MxSessionConfig config,
                                             MxSession.OnSessionEventListener eventListener,
                                             final ApiCallback<MxSessionCoreImpl> callback) throws Exception {
        final MxSessionCoreImpl session = new MxSessionCoreImpl(app, sdk);
        session.setOnLifeCycleEventListener(new MxSessionProvider.OnLifeCycleEventListener() {
            @Override
            public void onSessionEnded() {
                session.cleanup();
            }
        });
        session.joinSession(config, new ApiCallback<String>() {
            @Override
            public void onCompleted(String sessionKey) {
                session.setSessionValid(true);
                callback.onCompleted(session);
            }

            @Override
            public void onFailed(SessionError error) {
                session.cleanup();
                callback.onFailed(error);
            }
        }, eventListener);
    }

    private static final MxSessionManager INSTANCE = new MxSessionManager();
}
