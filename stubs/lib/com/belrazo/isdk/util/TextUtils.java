/*
 * Stand-in for com.belrazo.isdk.util.TextUtils
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers).
 */
package com.belrazo.isdk.util;

public class TextUtils {
    /** True for null and for "". */
    public static boolean isEmpty(CharSequence text) { return text == null || text.length() == 0; }
}
