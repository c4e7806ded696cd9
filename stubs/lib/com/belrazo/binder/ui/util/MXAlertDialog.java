/*
 * Stand-in for com.belrazo.binder.ui.util.MXAlertDialog
 * of the Belrazo chat SDK (no registry here serves the SDK): only the members that the SDK
 * parts in src/main use (LiveMeetManager, the meetsdk providers). The SDK's engine,
 * media and server are not rebuilt; a member that returns something returns the plainest
 * value that lets the calling code run.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;

public class MXAlertDialog {
    public static void dismissAlertByListener(MXAlertDialog.OnAlertDialogListener p0) { }
    public static void showAlert(Context p0, String p1, int p2, MXAlertDialog.OnAlertDialogListener p3) { }
    public interface OnAlertDialogListener {
        void onCancelled();
    }
}
