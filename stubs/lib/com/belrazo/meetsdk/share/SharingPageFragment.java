/*
 * Stand-in for com.belrazo.meetsdk.share.SharingPageFragment
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.meetsdk.share;

import android.support.v4.app.Fragment;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.page.PageFragment;

public class SharingPageFragment extends android.support.v4.app.Fragment {
    public SharingPageFragment() { }
    public void clearLaserPointer(BinderPage p0) { }
    public void doneAnnotation() { }
    public PageFragment getPrimaryFragment() { return primaryFragment; }
    public void moveLaserPointerTo(BinderPage p0, long p1, long p2) { }
    public void setIsFileShare(boolean p0) { }
    public void setObjectId(String p0) { }
    public void setOnSharingUIEventListener(OnSharingViewEventListener p0) { }
    public void setSharingPageId(String p0) { }
    private final PageFragment primaryFragment = new PageFragment();
}
