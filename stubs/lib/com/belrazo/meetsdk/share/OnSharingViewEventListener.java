/*
 * Stand-in for com.belrazo.meetsdk.share.OnSharingViewEventListener
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.meetsdk.share;

import android.graphics.RectF;
import android.graphics.Typeface;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

public interface OnSharingViewEventListener {
    void onCreateAudioBubble(Object p0);
    void onEditAudioBubble(Object p0);
    void onEditSignature();
    void onHideSelectContextMenu();
    void onHideTextStyleSelectView();
    void onLaserPointerCleared(String p0);
    void onLaserPointerMoved(String p0, long p1, long p2);
    void onPageSelected(BinderPage p0);
    void onPickImage();
    void onSetRedoEnabled(boolean p0);
    void onSetUndoEnabled(boolean p0);
    void onSharingFragmentCreated(SharingPageFragment p0);
    void onSharingFragmentDestroyed(SharingPageFragment p0);
    void onShowBubblePlayIndicator(boolean p0, RectF p1);
    void onShowBubbleText(String p0, float p1, float p2, Integer p3, float p4, Integer p5, float p6, Typeface p7);
    void onShowSelectContextMenu(RectF p0, ShapeDrawStyle p1, boolean p2);
    void onShowTextStyleSelectView();
}
