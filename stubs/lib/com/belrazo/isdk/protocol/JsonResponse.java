/*
 * Stand-in for com.belrazo.isdk.protocol.JsonResponse
 * of the Belrazo chat SDK (no registry here serves the SDK): the server's final answer to a
 * JsonRequest, as com.belrazo.sdk.InMemoryChatService gives it. Only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers).
 */
package com.belrazo.isdk.protocol;

public class JsonResponse {
    private final boolean success;
    private final int errorCode;
    private final String errorDescription;
    private final JsonResponseData datas = new JsonResponseData();

    public JsonResponse(boolean success, int errorCode, String errorDescription) {
        this.success = success;
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    public JsonResponse.ResponseCodeType getCodeType() { return JsonResponse.ResponseCodeType.values()[0]; }
    public JsonResponseData getDatas() { return datas; }
    public int getErrorCode() { return errorCode; }
    public String getErrorDescription() { return errorDescription; }
    /** Every answer given is final. */
    public boolean isRequestDone() { return true; }
    public boolean isRequestSuccess() { return success; }

    @Override
    public String toString() { return success ? "OK " + datas : errorCode + " " + errorDescription; }

    public enum ResponseCodeType {
        SUCCESS;
    }
}
