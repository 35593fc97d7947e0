/*
 * Dialog button handler whose click, for any button, calls AuthPresenter.onCancel without
 * dismissing the dialog itself.
 */
package com.garsadex.vpn.client.service.auth.task;

import android.content.DialogInterface;

class ConfirmListener implements DialogInterface.OnClickListener {

  final AuthPresenter presenter;

  ConfirmListener(AuthPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    presenter.onCancel();
  }

}
