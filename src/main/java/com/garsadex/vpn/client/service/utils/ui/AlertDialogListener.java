/*
 * Callbacks that AlertDialogFragment and its click listeners deliver for button, cancel and
 * dismiss events.
 */
package com.garsadex.vpn.client.service.utils.ui;

public interface AlertDialogListener {
    void onDismissed(AlertDialogFragment dialog);
    void onCancelled(AlertDialogFragment dialog);
    void onPositiveClicked(AlertDialogFragment dialog);
    void onNegativeClicked(AlertDialogFragment dialog);
}
