/*
 * Stand-in for com.belrazo.mxvideo.MXAVProvider
 * of the Belrazo chat SDK (no registry here serves the SDK): the video engine's factory. The
 * engine (camera, codecs, media server) is not rebuilt: createInst makes a provider that
 * accepts every call and sends no video.
 */
package com.belrazo.mxvideo;

import android.content.Context;

import com.belrazo.util.OnServerLogListener;

public class MXAVProvider {

    private static IAVProvider instance;

    public static boolean createInst(Context context, IAVProviderSink sink) {
        instance = new IAVProvider() {
            @Override public void joinVideo(IMXAVConfig.MXAVVideoConfConfig config, IMXAVConfig.MXNetworkProxy proxy) { }
            @Override public void leaveVideo() { }
            @Override public void setOnServerLogListener(OnServerLogListener listener) { }
            @Override public void setSpotlight(String rosterId) { }
            @Override public void startMyVideo(int source) { }
            @Override public void stopMyVideo() { }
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
