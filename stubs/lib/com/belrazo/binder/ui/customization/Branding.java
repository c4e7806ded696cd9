/*
 * Stand-in for com.belrazo.binder.ui.customization.Branding
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.binder.ui.customization;

public class Branding {
    public static Branding getInstance() { return INSTANCE; }
    public boolean hasMeetTelephony() { return false; }
    private static final Branding INSTANCE = new Branding();
}
