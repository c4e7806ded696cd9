/*
 * Stand-in for com.belrazo.meetsdk.internal.MxSessionManager
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts of the first commit use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.meetsdk.internal;

import android.app.Application;
import android.os.Looper;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.MxSession;

public class MxSessionManager {
    public static void assertNonMainThread() { }
    public static MxSessionManager getInstance() { return INSTANCE; }
    public static boolean isInMainThread() { return Looper.myLooper() == Looper.getMainLooper(); }
    public void joinSessionAsAnonymousForApp(Application p0, MxBinderSdk p1, MxSessionProvider.MxSessionConfig p2, MxSession.OnSessionEventListener p3, ApiCallback<MxSession> p4) { }
    public void joinSessionWithAccountForApp(Application p0, MxBinderSdk p1, MxSessionProvider.MxSessionConfig p2, MxSession.OnSessionEventListener p3, ApiCallback<MxSessionCoreImpl> p4) throws Exception { }
    private static final MxSessionManager INSTANCE = new MxSessionManager();
}
