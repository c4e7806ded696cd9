/*
 * Part of the stand-in for the Belrazo chat SDK's public API (no registry here serves the SDK).
 * The chat and meet work it stands in for is done in memory by com.belrazo.sdk.InMemoryChatService.
 */
package com.belrazo.sdk;

/** Switches for parts of the SDK's chat screen (a screen not rebuilt here); kept. */
public class MXChatCustomizer {

    private static boolean yourPlanForceInvisible;
    private static boolean copyrightForceInvisible;
    private static boolean clipForceInvisible;

    public static void setYourPlanForceInvisible(boolean invisible) {
        yourPlanForceInvisible = invisible;
    }

    public static void setCopyrightForceInvisible(boolean invisible) {
        copyrightForceInvisible = invisible;
    }

    public static void setClipForceInvisible(boolean invisible) {
        clipForceInvisible = invisible;
    }
}
