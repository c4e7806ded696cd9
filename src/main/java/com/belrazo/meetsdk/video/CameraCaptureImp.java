/*
 * Tracks the local camera state and turns asynchronous camera on/off requests into callback
 * results. switchOnCamera and switchOffCamera store the caller's callback and ask the owning
 * provider's AV provider to start or stop video. The result arrives later: the provider calls
 * setLocalVideoTrack with a track to complete a switch-on, with null to complete a switch-off, or
 * calls onCameraError to fail a switch-on. Each stored callback is cleared after it fires. Getters
 * return null while the owning component is invalid.
 */
package com.belrazo.meetsdk.video;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.VideoTrack;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.internal.MxLogger;

/**
 * camera capture need  data from video module
 */
public class CameraCaptureImp implements CameraCapture {
    private final static String logTag = CameraCaptureImp.class.getSimpleName();

    /**
     * Pending switch-on callback, kept until setLocalVideoTrack gets a non-null track or
     * onCameraError runs; a second switchOnCamera overwrites it.
     */
    private ApiCallback<Void> switchOnCallback;
    /**
     * Pending switch-off callback, kept until setLocalVideoTrack is called with null.
     */
    private ApiCallback<Void> switchOffCallback;

    /**
     * Changed only through setLocalVideoTrack; switchOffCamera treats null as "camera not on".
     */
    private VideoTrack localVideoTrack;
    /**
     * Defaults to Front and is overwritten on each valid switchOnCamera, before the start result
     * is known.
     */
    private VideoCaptureSource captureSource = VideoCaptureSource.Front;

    private MxVideoProviderImp videoComponent;

    public CameraCaptureImp(MxVideoProviderImp videoComponent) {
        this.videoComponent = videoComponent;
    }

    @Override
    public VideoCaptureSource getCaptureSource() {
        if (!videoComponent.isComponentValid()) {
            return null;
        }
        return captureSource;
    }

    @Override
    public VideoTrack getLocalVideoTrack() {
        if (!videoComponent.isComponentValid()) {
            return null;
        }
        return localVideoTrack;
    }

    /**
     * The provider calls this when self video is enabled (track) or disabled (null), so one call
     * settles at most the matching pending request.
     */
    public void setLocalVideoTrack(VideoTrack videoTrack) {
        this.localVideoTrack = videoTrack;
        if (videoTrack != null && switchOnCallback != null) {
            switchOnCallback.onCompleted(null);
            switchOnCallback = null;
        }
        if (videoTrack == null && switchOffCallback != null) {
            switchOffCallback.onCompleted(null);
            switchOffCallback = null;
        }
    }

    @Override
    public void switchOnCamera(VideoCaptureSource videoCaptureSource, ApiCallback<Void> callback) {
        if (!videoComponent.isComponentValid()) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            MxLogger.e(logTag, "Video component not valid");
            return;
        }
        // Stored first so getCaptureSource reports the requested source; its getValue is what the
        // AV layer receives.
        this.captureSource = videoCaptureSource;
        switchOnCallback = callback;
        videoComponent.getAvProvider().startMyVideo(captureSource.getValue());

    }

    @Override
    public void switchOffCamera(ApiCallback<Void> callback) {
        if (!videoComponent.isComponentValid()) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            MxLogger.e(logTag, "Video component not valid");
            return;
        }
        // Rejects a switch-off with error 1284 when no local track exists, without storing the
        // callback.
        if (this.localVideoTrack == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(1284));
            }
            MxLogger.e(logTag, "Video camera has not been turned on");
            return;
        }
        switchOffCallback = callback;
        videoComponent.getAvProvider().stopMyVideo();
    }

    /**
     * code and codeType are not used here; only a pending switch-on callback is failed, and a
     * pending switch-off stays untouched.
     */
    public void onCameraError(int code, int codeType) {
        if (switchOnCallback != null) {
            switchOnCallback.onFailed(SessionErrorImp.getError(1283));
            switchOnCallback = null;
        }
    }
}
