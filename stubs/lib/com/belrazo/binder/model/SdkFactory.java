/*
 * Stand-in for com.belrazo.binder.model.SdkFactory
 * of the Belrazo chat SDK (no registry here serves the SDK): hands out the SDK's request channel
 * to its server, here the one of com.belrazo.sdk.InMemoryChatService. Only the members that the
 * SDK parts in src/main use (LiveMeetManager, the meetsdk providers).
 */
package com.belrazo.binder.model;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.sdk.InMemoryChatService;

public class SdkFactory {
    public static MxBinderSdk getBinderSdk() { return InMemoryChatService.get().binderSdk(); }
}
