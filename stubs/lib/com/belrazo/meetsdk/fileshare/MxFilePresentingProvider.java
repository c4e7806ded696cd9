/*
 * Stand-in for com.belrazo.meetsdk.fileshare.MxFilePresentingProvider
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.meetsdk.fileshare;

import android.graphics.RectF;
import android.graphics.Typeface;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.FilePresentingProvider;
import java.util.List;
import java.util.Map;

/**
 * Declares signatures only, with no behaviour of its own: adding and sharing files, URLs, web
 * notes, videos, whiteboards and locations, where most sharing calls report through an
 * ApiCallback, plus laser-pointer notices and two listener types, one for annotation UI events and
 * one told when file presenting stops.
 */
public interface MxFilePresentingProvider extends FilePresentingProvider {
    void addFile(String p0, ApiCallback<Void> p1);
    void addWhiteBoard(long p0, long p1, ApiCallback<Void> p2);
    void deleteCurrentPage(ApiCallback<Boolean> p0);
    void init();
    boolean isSharingStarted();
    void notifyLaserPointerCleared(String p0);
    void notifyLaserPointerMoved(String p0, long p1, long p2);
    void setLifecycleListener(MxFilePresentingProvider.OnLifecycleEventListener p0);
    void setOnIFilePresentingEventListener(MxFilePresentingProvider.OnInternalFilePresentingEventListener p0);
    void shareBinderFiles(String p0, List<BinderFile> p1, ApiCallback<Void> p2);
    void shareDesktopFiles();
    void shareExistedFile(ApiCallback<Void> p0);
    void shareGeoLocation(String p0, String p1, long p2, long p3, String p4, Map<String,String> p5, ApiCallback<Void> p6);
    void shareUrlFile(String p0, String p1, ApiCallback<Void> p2);
    void shareVideoFile(String p0, String p1, long p2, long p3, String p4, String p5, long p6, ApiCallback<Void> p7);
    void shareWebNote(String p0, String p1, ApiCallback<Void> p2);
    void shareWhiteBoard(long p0, long p1, String p2, ApiCallback<Void> p3);
    void startShareWithPage(BinderPage p0, ApiCallback<Void> p1);
    public interface OnInternalFilePresentingEventListener {
        void onCreateAudioBubble(FilePresentingProvider p0, Object p1);
        void onEditAudioBubble(FilePresentingProvider p0, Object p1);
        void onEditSignature(FilePresentingProvider p0);
        void onHideSelectContextMenu(FilePresentingProvider p0);
        void onHideTextStyleSelectView(FilePresentingProvider p0);
        void onPickImage(FilePresentingProvider p0);
        void onSharingPageSwitched();
        void onShowBubblePlayIndicator(FilePresentingProvider p0, boolean p1, RectF p2);
        void onShowBubbleText(FilePresentingProvider p0, String p1, float p2, float p3, Integer p4, float p5, Integer p6, float p7, Typeface p8);
        void onShowSelectContextMenu(FilePresentingProvider p0, RectF p1, ShapeDrawStyle p2, boolean p3);
        void onShowTextStyleSelectView(FilePresentingProvider p0);
    }
    public interface OnLifecycleEventListener {
        void onFilePresentingStopped();
    }
}
