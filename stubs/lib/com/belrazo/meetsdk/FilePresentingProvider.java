/*
 * Stand-in for com.belrazo.meetsdk.FilePresentingProvider
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.meetsdk;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

public interface FilePresentingProvider {
    Fragment createFilePresentingFragment();
    void endShare(ApiCallback<Void> p0);
    void forceEndShare(ApiCallback<Void> p0);
    ViewGroup getPresentingView();
    AnnotationToolProvider getToolProvider();
    void quitShare(ApiCallback<Void> p0);
    public interface OnFilePresentingEventListener {
        void onFilePresentingStopped(FilePresentingProvider p0);
    }
}
