/*
 * Stand-in for com.belrazo.binder.model.entity.BinderPage
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts of the first commit use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt. A file and its first page know each other: each is made
 * the first time the other is asked for it.
 */
package com.belrazo.binder.model.entity;

public class BinderPage extends EntityBase {
    private BinderFile file;

    public BinderPage() { }

    BinderPage(BinderFile file) {
        this.file = file;
    }

    public BinderFile getFile() {
        if (file == null) {
            file = new BinderFile(this);
        }
        return file;
    }

    public String getName() { return ""; }
    public int getType() { return 0; }
    public boolean isScreenShare() { return false; }
}
