/*
 * Stand-in for com.belrazo.meetsdk.fileshare.AnnotationToolProviderImpl
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.meetsdk.fileshare;

import com.belrazo.meetsdk.AnnotationToolProvider;

public class AnnotationToolProviderImpl implements MxAnnotationToolProvider {
    public AnnotationToolProviderImpl() { }
    @Override
    public void cleanup() { }
    @Override
    public int getColor() { return 0; }
    @Override
    public float getStrokeSize() { return 0; }
    @Override
    public MxAnnotationToolProvider.MxAnnotationType getTool() { return null; }
    @Override
    public void init(MxAnnotationToolProvider.OnMxToolEventListener p0) { }
    @Override
    public void setAnnotationType(MxAnnotationToolProvider.MxAnnotationType p0) { }
    @Override
    public void setRedoEnable(boolean p0) { }
    @Override
    public void setUndoEnable(boolean p0) { }
    @Override
    public void setOnToolsEventListener(AnnotationToolProvider.OnToolsEventListener p0) { }
}
