/*
 * Stand-in for com.belrazo.isdk.protocol.JsonRequest
 * of the Belrazo chat SDK (no registry here serves the SDK): a request to the SDK's server, which
 * com.belrazo.sdk.InMemoryChatService answers for the meets (see its binderSdk()). Only the
 * members that the SDK parts in src/main use (LiveMeetManager, the meetsdk providers).
 */
package com.belrazo.isdk.protocol;

import java.util.LinkedHashMap;
import java.util.Map;

public class JsonRequest {
    private String type;
    private String objectId;
    private String requestId;
    private final Map<String, Object> data = new LinkedHashMap<String, Object>();

    public JsonRequest(String type) { this.type = type; }
    public void addDataItem(String key, Object value) { data.put(key, value); }
    public void setItemId(String p0) { }
    public void setObjectId(String objectId) { this.objectId = objectId; }
    public void setRequestId(String requestId) { this.requestId = requestId; }
    public void setType(String type) { this.type = type; }

    public String getType() { return type; }
    /** The binder (a meet's session id) the request is about. */
    public String getObjectId() { return objectId; }
    public String getRequestId() { return requestId; }
    public Object getDataItem(String key) { return data.get(key); }

    @Override
    public String toString() { return type + "{" + objectId + ", " + data + "}"; }
}
