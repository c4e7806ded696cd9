/*
 * Stand-in for com.belrazo.binder.model.entity.BinderFile
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt. A file and its first page know each other: each is made
 * the first time the other is asked for it. A file of a meet (its object id the meet's binder)
 * has the first page the meet's server, com.belrazo.sdk.InMemoryChatService, made for it.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.sdk.InMemoryChatService;

public class BinderFile extends EntityBase {
    private BinderPage firstPage;

    public BinderFile() { }

    BinderFile(BinderPage firstPage) {
        this.firstPage = firstPage;
    }

    public BinderPage getFirstPage() {
        if (firstPage == null) {
            firstPage = new BinderPage(this);
            firstPage.setObjectId(getObjectId());
            firstPage.setId(InMemoryChatService.get().firstPageOf(getObjectId(), getId()));
        }
        return firstPage;
    }

    public String getName() { return ""; }
}
