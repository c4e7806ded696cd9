/*
 * Receives an ActionSheetWidget's dismissal, with a cancel flag, and indexed other-button taps.
 */
package cn.jalterex.cloudconnect.widgets.actionsheet;

public interface ActionSheetListener {

    public void onDismiss(ActionSheetWidget actionSheet, boolean isCancel);

    public void onOtherButtonClick(ActionSheetWidget actionSheet, int buttonIndex);
}
