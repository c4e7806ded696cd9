/*
 * Stand-in for com.belrazo.meetsdk.AnnotationToolProvider
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.meetsdk;

public interface AnnotationToolProvider {
    void setOnToolsEventListener(AnnotationToolProvider.OnToolsEventListener p0);
    public enum AnnotationToolType {
        DEFAULT;
    }
    public interface OnToolsEventListener {
        void onToolRedoChanged(AnnotationToolProvider p0, boolean p1);
        void onToolTypeChanged(AnnotationToolProvider p0, AnnotationToolProvider.AnnotationToolType p1);
        void onToolUndoChanged(AnnotationToolProvider p0, boolean p1);
    }
}
