/*
 * Stand-in for com.belrazo.binder.model.entity.BinderPage
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt. A file and its first page know each other: each is made
 * the first time the other is asked for it. A page of a meet (its object id the meet's binder)
 * has the type the meet's server, com.belrazo.sdk.InMemoryChatService, made it with.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.sdk.InMemoryChatService;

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
    public int getType() { return InMemoryChatService.get().pageType(getObjectId(), getId()); }
    public boolean isScreenShare() { return getType() == InMemoryChatService.PAGE_SCREEN_SHARE; }
}
