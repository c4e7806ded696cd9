/*
 * Stand-in for com.belrazo.binder.dsjava.DSDefines
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.binder.dsjava;

import android.graphics.Point;
import android.graphics.Rect;

public class DSDefines {
    public static class MX_CURSORINFO {
        public Point ptHotSpot;
        public DSDefines.MX_SIZE szSize;
        public int nDataSize;
        public int nDataType;
        public int[] pDataBits;
    }
    public static class MX_DESKTOPSHARINGCONFIG {
        public MX_DESKTOPSHARINGCONFIG() { }
        public boolean IsPresenter;
        public int Port;
        public String DSId;
        public String RosterId;
        public String ServerAddr;
        public String Token;
    }
    public static class MX_MONITOR {
        public Rect rcMonitor;
        public int MonitorId;
        public int bitsPixel;
        public String DeviceId;
        public String DeviceName;
        public String MonitorName;
    }
    public static class MX_MOUSEINFO {
        public Point mousePoint;
        public DSDefines.MX_CURSORINFO cursorInfo;
        public int monitorId;
    }
    public static class MX_SIZE {
        public int cx;
        public int cy;
    }
}
