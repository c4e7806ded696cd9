/*
 * Stand-in for com.belrazo.meetsdk.ScreenShareProvider
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.meetsdk;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

public interface ScreenShareProvider {
    Fragment createScreenShareFragment();
    ViewGroup createScreenShareView(Context p0);
    void forceEndShare(ApiCallback<Void> p0);
    void pauseShare(boolean p0, ApiCallback<Void> p1);
    void quitShare(ApiCallback<Void> p0);
    void resumeShare(boolean p0, ApiCallback<Void> p1);
    public interface OnScreenShareEventListener {
        void onScreenShareStopped(ScreenShareProvider p0);
    }
}
