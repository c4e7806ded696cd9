/*
 * Stand-in for com.belrazo.binder.model.entity.EntityBase
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.binder.model.entity;

public class EntityBase {
    public String getId() { return id; }
    public String getObjectId() { return objectId; }
    public void setId(String p0) { id = p0; }
    public void setObjectId(String p0) { objectId = p0; }
    private String id;
    private String objectId;
}
