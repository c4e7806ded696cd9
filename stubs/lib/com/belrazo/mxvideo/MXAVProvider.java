/*
 * Stand-in for com.belrazo.mxvideo.MXAVProvider
 * of the Belrazo chat SDK (no registry here serves the SDK): the video engine's factory. The
 * engine (camera, codecs, media server) is not rebuilt and sends no video: createInst makes a
 * provider that reports to its sink on the main thread, as the engine would, that the video
 * conference is joined and that this side's camera is on or off.
 */
package com.belrazo.mxvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belrazo.util.OnServerLogListener;

public class MXAVProvider {

    private static IAVProvider instance;

    public static boolean createInst(Context context, final IAVProviderSink sink) {
        instance = new IAVProvider() {
            private final Handler main = new Handler(Looper.getMainLooper());
            private boolean joined;

            private void report(final Runnable event) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (joined) {
                            event.run();
                        }
                    }
                });
            }

            @Override public void joinVideo(IMXAVConfig.MXAVVideoConfConfig config, IMXAVConfig.MXNetworkProxy proxy) {
                joined = true;
                report(new Runnable() {
                    @Override
                    public void run() {
                        sink.onAVStatusNotification(IMXAVConfig.MXAVVideoStatus.kAVVideoStatusJoined, false);
                    }
                });
            }
            @Override public void leaveVideo() { joined = false; }
            @Override public void setOnServerLogListener(OnServerLogListener listener) { }
            @Override public void setSpotlight(String rosterId) { }
            @Override public void startMyVideo(int source) { camera(true); }
            @Override public void stopMyVideo() { camera(false); }

            private void camera(final boolean on) {
                report(new Runnable() {
                    @Override
                    public void run() {
                        sink.onAVVideoSelfVideoEnabled(on);
                    }
                });
            }
        };
        return true;
    }

    public static IAVProvider getInst() {
        return instance;
    }

    public static void releaseInst() {
        instance = null;
    }
}
