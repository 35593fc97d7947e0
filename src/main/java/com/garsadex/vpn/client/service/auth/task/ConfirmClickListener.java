/*
 * On click, asks the presenter's view to show the stored user name and password.
 */
package com.garsadex.vpn.client.service.auth.task;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final AuthPresenter presenter;

    ConfirmClickListener(AuthPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // doLogout is true whenever lastAuthType holds any value other than -1.
        boolean doLogout = presenter.lastAuthType != -1;
        presenter.view.showInfo(presenter.userName, presenter.password, doLogout);
    }
}
