/*
 * Stand-in for com.belrazo.binder.ui.branding.OrgBranding of the Belrazo chat SDK (no registry
 * here serves the SDK): the organisation's branding colour, which the action sheet and the tab
 * button paint with. No organisation brands itself here, so it is the SDK's default blue.
 */
package com.belrazo.binder.ui.branding;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public class OrgBranding {

    private static final OrgBranding INSTANCE = new OrgBranding();
    private static final int DEFAULT_COLOR = Color.rgb(0x1E, 0x88, 0xE5);

    public static OrgBranding getInstance() {
        return INSTANCE;
    }

    public int getBrandingColor() {
        return DEFAULT_COLOR;
    }

    public ColorFilter getBrandingColorFilter() {
        return new PorterDuffColorFilter(DEFAULT_COLOR, PorterDuff.Mode.SRC_IN);
    }
}
