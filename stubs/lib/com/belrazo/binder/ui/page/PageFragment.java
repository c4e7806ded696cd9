/*
 * Stand-in for com.belrazo.binder.ui.page.PageFragment
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.binder.ui.page;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

public class PageFragment {
    public void addImage(String p0) { }
    public void bringSelectedElementToFront() { }
    public void deleteSelectedElement() { }
    public void doneEdit() { }
    public void doneSelectedElement() { }
    public void editSelectedElement() { }
    public void getLocationOnScreen(int[] p0) { }
    public void onAudioBubbleSaved(BubbleTagData p0) { }
    public void onSignatureSaved() { }
    public void setAnnotationTool(ShapeDrawStyle p0) { }
    public void setColor(int p0) { }
    public void setStrokeWidth(float p0) { }
    public void startEdit() { }
}
