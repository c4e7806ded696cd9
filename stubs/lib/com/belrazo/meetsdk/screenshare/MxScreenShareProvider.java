/*
 * Stand-in for com.belrazo.meetsdk.screenshare.MxScreenShareProvider
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.meetsdk.screenshare;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import com.belrazo.meetsdk.ScreenShareProvider;
import java.util.List;

public interface MxScreenShareProvider extends ScreenShareProvider {
    Bitmap getMonitorBitmap();
    void init();
    void refreshSharingInfo();
    void setDataEventListener(MxScreenShareProvider.OnDataEventListener p0);
    void setIgnoreViews(List<String> p0);
    void setOnLifeCycleEventListener(MxScreenShareProvider.OnLifeCycleEventListener p0);
    void setScreenShareEventListener(MxScreenShareProvider.MxOnScreenShareEventListener p0);
    public static class CursorInfo {
        public CursorInfo() { }
        public Point ptHotspot;
        public int cx;
        public int cy;
        public int nDataSize;
        public int nDataType;
        public int[] arrDataBits;
    }
    public static class Monitor {
        public Monitor() { }
        public Rect rcMonitor;
        public int bitPixel;
        public int id;
        public String deviceId;
        public String deviceName;
        public String name;
    }
    public static class MonitorBitmapData {
        public MonitorBitmapData() { }
        public Bitmap bmp;
        public MxScreenShareProvider.Monitor mon;
    }
    public static class MouseInfo {
        public MouseInfo() { }
        public Point mousePos;
        public MxScreenShareProvider.CursorInfo cursor;
        public int monitorId;
    }
    public interface MxOnScreenShareEventListener {
        void onScreenSharePaused(ScreenShareProvider p0);
        void onScreenShareResumed(ScreenShareProvider p0);
    }
    public interface OnDataEventListener {
        void onMonitorShared(MxScreenShareProvider.Monitor p0, int[] p1);
        void onMonitorUnShared(MxScreenShareProvider.Monitor p0);
        void onMonitorUpdated(MxScreenShareProvider.Monitor p0, Rect p1, int[] p2);
        void onMouseUpdate(MxScreenShareProvider.MouseInfo p0);
    }
    public interface OnLifeCycleEventListener {
        void onScreenShareStopped();
    }
    public enum ScreenShareStatus {
        Stopped, Started, Paused, Resumed;
    }
}
