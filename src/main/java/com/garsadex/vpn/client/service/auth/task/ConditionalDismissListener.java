/*
 * Dialog click listener whose action is fixed when it is built. It dismisses the presenter's
 * dialog only when shouldDismiss is true.
 */
package com.garsadex.vpn.client.service.auth.task;

import android.content.DialogInterface;

class ConditionalDismissListener implements DialogInterface.OnClickListener {
    final AuthPresenter presenter;
    final boolean shouldDismiss;

    ConditionalDismissListener(AuthPresenter presenter, boolean shouldDismiss) {
        this.presenter = presenter;
        this.shouldDismiss = shouldDismiss;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With shouldDismiss false, the click has no effect.
        if (shouldDismiss) {
            // The view is touched only while attached to the presenter, so a click arriving after
            // detach does nothing.
            if (presenter.isViewAttached()) {
                presenter.view.dismissDialog();
            }
            return;
        }
    }
}
