/*
 * Forwards a click on any dialog button to the presenter's onCancel, whichever button was pressed.
 */
package com.garsadex.vpn.client.service.auth.task;

import android.content.DialogInterface;

class CloseClickListener implements DialogInterface.OnClickListener {
    final AuthPresenter presenter;

    CloseClickListener(AuthPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        presenter.onCancel();
    }
}
