/*
 * Stand-in for com.belrazo.binder.dsjava.DSEngineController
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts of the first commit use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.binder.dsjava;

import android.graphics.Rect;
import android.view.View;
import java.util.List;

public class DSEngineController {
    public void JoinDS(DSDefines.MX_DESKTOPSHARINGCONFIG p0, Object p1) { }
    public void StartDS(DSDefines.MX_DESKTOPSHARINGCONFIG p0, Object p1) { }
    public static DSEngineController getDSEngineInst() { return INSTANCE; }
    public boolean isInited() { return false; }
    public void onViewChanged(View p0) { }
    public void pauseCapture() { }
    public void refreshSharingInfo() { }
    public static boolean releaseDSEngineInst(DSEngineController.IDSEngineReleaseSink p0) { return false; }
    public void resumeCapture() { }
    public void setIgnoredViews(List<String> p0) { }
    public void setSink(DSEngineController.IDSProviderSink p0) { }
    public void startCapture(View p0) { }
    public void stopDesktopShare() { }
    private static final DSEngineController INSTANCE = new DSEngineController();
    public interface IDSEngineReleaseSink {
        void OnDSEngineStopped();
    }
    public interface IDSProviderSink {
        void OnConnected();
        void OnDisconnected();
        void OnMointorShared(DSDefines.MX_MONITOR p0, int[] p1);
        void OnMointorUpdatedWithBuf(DSDefines.MX_MONITOR p0, Rect p1, int[] p2);
        void OnMonitorUnshared(DSDefines.MX_MONITOR p0);
        void OnMouseUpdate(DSDefines.MX_MOUSEINFO p0);
        void OnProxyFailed();
        void onDSStopped();
    }
}
