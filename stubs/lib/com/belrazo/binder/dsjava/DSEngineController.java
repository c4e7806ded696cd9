/*
 * Stand-in for com.belrazo.binder.dsjava.DSEngineController
 * of the Belrazo chat SDK (no registry here serves the SDK): the screen share engine. No screen
 * is captured, sent or shown: starting or joining a share reports "connected" to the sink on
 * the main thread, as the engine does once it reaches the share server; released, the engine is
 * made anew on the next getDSEngineInst. Only the members that ScreenShareProviderImpl uses.
 */
package com.belrazo.binder.dsjava;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import java.util.List;

public class DSEngineController {
    private static DSEngineController instance;

    private DSEngineController.IDSProviderSink sink;
    private boolean inited;

    public void JoinDS(DSDefines.MX_DESKTOPSHARINGCONFIG p0, Object p1) { connect(); }
    public void StartDS(DSDefines.MX_DESKTOPSHARINGCONFIG p0, Object p1) { connect(); }

    private void connect() {
        inited = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (inited && sink != null) {
                    sink.OnConnected();
                }
            }
        });
    }

    public static DSEngineController getDSEngineInst() {
        if (instance == null) {
            instance = new DSEngineController();
        }
        return instance;
    }

    public boolean isInited() { return inited; }
    public void onViewChanged(View p0) { }
    public void pauseCapture() { }
    public void refreshSharingInfo() { }

    /** Stops and drops the engine; false when there is none. */
    public static boolean releaseDSEngineInst(DSEngineController.IDSEngineReleaseSink p0) {
        if (instance == null) {
            return false;
        }
        instance.stopDesktopShare();
        instance = null;
        return true;
    }

    public void resumeCapture() { }
    public void setIgnoredViews(List<String> p0) { }
    public void setSink(DSEngineController.IDSProviderSink sink) { this.sink = sink; }
    public void startCapture(View p0) { }
    public void stopDesktopShare() { inited = false; }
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
