/*
 * Stand-in for com.belrazo.isdk.MxBinderSdk
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.isdk;

import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;

public interface MxBinderSdk {
    boolean getPropertyBoolValue(String p0, String p1, String p2);
    long getPropertyLongValue(String p0, String p1, String p2);
    String getPropertyStringValue(String p0, String p1, String p2);
    String getUserId();
    void sendRequest(JsonRequest p0, MxBinderSdk.OnResponseListener p1);
    public interface OnResponseListener {
        void onResponse(JsonResponse p0, String p1);
    }
}
