/*
 * Stand-in for com.belrazo.meetsdk.fileshare.MxAnnotationToolProvider
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.meetsdk.fileshare;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.meetsdk.AnnotationToolProvider;

public interface MxAnnotationToolProvider extends AnnotationToolProvider {
    void cleanup();
    int getColor();
    float getStrokeSize();
    MxAnnotationToolProvider.MxAnnotationType getTool();
    void init(MxAnnotationToolProvider.OnMxToolEventListener p0);
    void setAnnotationType(MxAnnotationToolProvider.MxAnnotationType p0);
    void setRedoEnable(boolean p0);
    void setUndoEnable(boolean p0);
    public enum MxAnnotationType {
        None, Arrow, AudioBubble, Ellipse, Eraser, Handwriting, Highlight, Image, LaserPointer, Line, RoundRect, Select, Signature, Text;
    }
    public interface OnMxToolEventListener {
        void getLocationOnScreen(int[] p0);
        void onBringSelectedElementToFront();
        void onDeleteSelectedElement();
        void onDoneSelectedElement();
        void onEditSelectedElement();
        void onSaveAudioBubble(BubbleTagData p0);
        void onSaveSignature();
        void onTooImageAdded(String p0);
        void onToolChanged(MxAnnotationToolProvider p0, MxAnnotationToolProvider.MxAnnotationType p1);
        void onToolUndoRedoChanged(MxAnnotationToolProvider p0);
    }
}
