/*
 * Stand-in for com.belrazo.binder.model.entity.BinderPage
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts of the first commit use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.binder.model.entity;

public class BinderPage extends EntityBase {
    public BinderPage() { }
    public BinderFile getFile() { return null; }
    public String getName() { return ""; }
    public int getType() { return 0; }
    public boolean isScreenShare() { return false; }
}
