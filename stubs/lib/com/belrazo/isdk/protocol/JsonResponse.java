/*
 * Stand-in for com.belrazo.isdk.protocol.JsonResponse
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts of the first commit use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.isdk.protocol;

public class JsonResponse {
    public JsonResponse.ResponseCodeType getCodeType() { return JsonResponse.ResponseCodeType.values()[0]; }
    public JsonResponseData getDatas() { return datas; }
    public int getErrorCode() { return 0; }
    public String getErrorDescription() { return ""; }
    public boolean isRequestDone() { return false; }
    public boolean isRequestSuccess() { return false; }
    private final JsonResponseData datas = new JsonResponseData();
    public enum ResponseCodeType {
        SUCCESS;
    }
}
