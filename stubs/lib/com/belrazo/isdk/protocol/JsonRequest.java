/*
 * Stand-in for com.belrazo.isdk.protocol.JsonRequest
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts of the first commit use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.isdk.protocol;

public class JsonRequest {
    public JsonRequest(String p0) { }
    public void addDataItem(String p0, Object p1) { }
    public void setItemId(String p0) { }
    public void setObjectId(String p0) { }
    public void setRequestId(String p0) { }
    public void setType(String p0) { }
}
